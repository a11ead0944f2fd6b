package com.code.app.view.main.reward

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.list.FragmentNavigator
import com.code.domain.logic.model.AppAssets
import com.google.gson.Gson
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.io.File

/**
 * The reward (gems, today's gift boxes, ad-free window) is kept encrypted in rw.so with the
 * native keys; once today's ten gift boxes are used, asking for another shows the max-day alert
 * instead of loading an ad.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RewardAdManagerTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    private val assets = object : AppAssets {
        val values = hashMapOf("rwp" to "reward-key", "rws" to "reward-salt")
        override fun getString(key: String) = values[key]
        override fun getInt(key: String) = values[key]?.toIntOrNull()
        override fun getAll() = HashMap(values)
    }

    @Test
    fun theDailyLimitStopsTheGiftBoxAndTheRewardIsStoredEncrypted() {
        // The framework's clock (DateUtils.isToday) is Robolectric's; bring it to the wall clock the
        // reward's timestamps are taken from.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()))
        val adManager = app.ads3.AdManager(assets)
        val manager = RewardAdManager(context, adManager, Gson(), assets, FragmentNavigator(context))

        val reward = manager.reward()
        reward.gems = 7
        val now = System.currentTimeMillis()
        repeat(10) { reward.todayRewards.add(now - it) }
        reward.todayRewards.add(now - 3L * 24 * 60 * 60 * 1000)
        reward.firstUsedAt = now
        manager.saveReward(reward)

        // The file holds no readable JSON; a second manager reads it back through the keys, and
        // entries of earlier days are gone.
        val stored = File(context.filesDir, "rw.so").readText()
        assertFalse(stored.contains("gems"))
        val reloaded = RewardAdManager(context, adManager, Gson(), assets, FragmentNavigator(context)).reward()
        assertEquals(7, reloaded.gems)
        assertEquals(10, reloaded.todayRewards.size)

        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        manager.showRewardAds(activity, null)
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(android.R.id.message)
        assertEquals(context.getString(R.string.dialog_gift_box_max_day_message), message.text.toString())
    }
}
