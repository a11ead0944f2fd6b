package com.code.app.view.main.reward

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ads.AdAssetInfo
import app.ads.AdPlacementListener
import app.ads.AdProvider
import app.ads.AdRequest2
import app.ui.GiftBoxDialog
import com.code.app.MainApplication
import com.code.app.config.ConfigSource
import com.code.app.view.main.MainActivity
import com.code.app.view.main.utils.AppAssetsManager
import com.code.app.view.main.reward.model.Reward
import com.code.data.utils.EncryptUtils
import com.google.android.material.tabs.TabLayout
import instadownload.advanceddownloader.com.R
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowSystemClock
import org.json.JSONArray
import org.json.JSONObject
import start.StartUp
import java.time.Duration
import java.util.Calendar

/**
 * In the running app, with a config on the server that offers ad-free days for gems, allows
 * two gift boxes an hour and names the rewarded networks: the download list's gift box asks those
 * networks (which answer no fill) and ends in the no-gift alert without a gem; a rewarded ad that
 * pays gives one gem; the hourly limit stops the gift box; the reward profile redeems gems for
 * ad-free days only within its rules.
 */
@RunWith(RobolectricTestRunner::class)
class RewardsInAppTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Before
    fun wallClock() {
        // DateUtils.isToday reads Robolectric's clock; bring it to the wall clock of the rewards.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()))
    }

    companion object {
        /** Sealed as the app keeps reward data: with the reward keys of the native library. */
        private fun seal(json: String) =
            EncryptUtils.CipherHelper.encrypt(json, AppAssetsManager.getString("rwp"), AppAssetsManager.getString("rws"))

        @JvmStatic
        @BeforeClass
        fun serveConfig() {
            System.loadLibrary("native-lib")
            val appConfig = JSONObject()
                .put("versionName", "23.6.24")
                .put("versionCode", 2306240)
                .put("rwdBis", seal("""[{"id":"d1","title":"1 day","days":1,"value":3},{"id":"d40","title":"40 days","days":40,"value":1},{"id":"bad","title":"bad","days":2,"value":-1}]"""))
                .put("rwdCf", seal("""{"maxPerHour":2,"maxPerDay":10}"""))
                .put("rewardedAdSources", JSONArray().put("admob").put("applovin"))
            ConfigSource.serveAppConfig(appConfig)
        }

        @JvmStatic
        @AfterClass
        fun forget() {
            ConfigSource.clear()
        }
    }

    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Lets the config's ad loading (off the main thread) and what follows it finish. */
    private fun settle() = repeat(10) { Thread.sleep(100); idle() }

    private fun start(): MainActivity {
        val activity = StartUp.launch(app, MainActivity::class.java)
        // The ads load off the main thread once the config is in.
        StartUp.runUntil { app.adManager.isEnabled() }
        settle()
        return activity
    }

    private fun latestMessage(): String {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        return dialog.findViewById<TextView>(android.R.id.message).text.toString()
    }

    @Test
    fun withNoFillTheGiftBoxShowsTheNoGiftAlertAndAddsNoGem() {
        val activity = start()
        val list = activity.downloadListFragment()!!
        // The gift box shows once the ads are in (loaded off the main thread).
        StartUp.runUntil { list.binding.lottieGiftBox.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, list.binding.lottieGiftBox.visibility)

        // First use: the gift box explains itself, then "Watch an ad" waits for the rewarded ad.
        list.binding.lottieGiftBox.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        // The waiting dialog showed while the networks were asked, and is gone.
        assertTrue(ShadowDialog.getShownDialogs().any {
            it.findViewById<TextView>(R.id.tvLoadingMessage)?.text?.toString() == app.getString(R.string.message_fetching_gift)
        })
        assertNull(GiftBoxDialog.dialog)
        assertEquals(app.getString(R.string.error_no_reward_ad_found), latestMessage())
        val reward = app.rewardAdManager.reward
        assertEquals(0, reward.gems)
        assertTrue(reward.todayRewards.isEmpty())
        assertTrue(reward.firstUsedAt > 0)

        // The More tab's "Redeem ad-free days" row asks for the rewarded ad the same way.
        ShadowDialog.reset()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(MainActivity.TAB_MORE)!!.select()
        idle(3)
        val more = activity.moreTabFragment()!!
        val row = (0 until more.adapter.itemCount).first { more.adapter.getItem(it)?.titleRes == R.string.action_redeem_ads_removal }
        more.binding.listView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        settle()
        assertEquals(app.getString(R.string.error_no_reward_ad_found), latestMessage())
        assertEquals(0, reward.gems)
    }

    /** A network that fills (the SDK stand-ins never do) and pays one reward when its ad is shown. */
    private class PayingAd(private val asset: AdRequest2) : AdProvider() {
        override fun getAdAsset(): AdAssetInfo = asset
        override fun isLoaded() = true
        override fun load() {}
        override fun show(context: Any, callback: AdPlacementListener?, args: Map<String, Any>?) {
            callback?.onPlacementEvent(2, 1)
        }
        override fun destroy() {}
    }

    @Test
    fun aRewardedAdWatchedToTheEndGivesOneGemAndTheCongratulations() {
        app.rewardAdManager.saveReward(Reward().apply { firstUsedAt = System.currentTimeMillis() })
        val activity = start()
        app.adManager.getRewardedRef().get().loader.addSource(PayingAd(AdRequest2(app, hashMapOf("paying_rewarded_id" to "1"), "paying", 6)))

        activity.downloadListFragment()!!.binding.lottieGiftBox.performClick()
        settle()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainContentOver) is CongratulationFragment)
        val reward = app.rewardAdManager.reward
        assertEquals(1, reward.gems)
        assertEquals(1, reward.todayRewards.size)
        assertEquals(1, app.rewardAdManager.loadReward().gems)
    }

    @Test
    fun pastTheConfigsHourlyLimitTheGiftBoxShowsTheLimitAlert() {
        // The limit counts this clock hour's gift boxes: the test (under a minute) must not run
        // across the turn of the hour.
        val clock = Calendar.getInstance()
        if (clock[Calendar.MINUTE] >= 58) Thread.sleep(((60 - clock[Calendar.MINUTE]) * 60 - clock[Calendar.SECOND] + 1) * 1000L)
        val now = System.currentTimeMillis()
        app.rewardAdManager.saveReward(Reward().apply { firstUsedAt = now; gems = 2; todayRewards.addAll(listOf(now, now)) })
        val list = start().downloadListFragment()!!
        assertEquals(2, app.rewardAdManager.rewardConfig.maxPerHour)

        list.binding.lottieGiftBox.performClick()
        idle()
        assertEquals(app.getString(R.string.dialog_gift_box_max_hour_message), latestMessage())
        assertNull(GiftBoxDialog.dialog)
        assertEquals(2, app.rewardAdManager.reward.gems)
    }

    @Test
    fun redeemingNeedsEnoughGemsAndAValidOffer() {
        app.rewardAdManager.saveReward(Reward().apply { gems = 2 })
        val activity = start()
        val list = activity.downloadListFragment()!!
        list.binding.toolbar.menu.performIdentifierAction(R.id.action_reward_profile, 0)
        idle()
        val profile = activity.supportFragmentManager.findFragmentById(R.id.mainContentOver) as RewardProfileFragment
        val offers = profile.layoutBinding.listView
        // The offers are read (and decrypted) off the main thread.
        StartUp.runUntil { offers.adapter!!.itemCount == 3 }
        assertEquals(3, offers.adapter!!.itemCount)
        idle()

        fun redeem(position: Int): String? {
            ShadowDialog.reset()
            offers.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
            val result = ShadowDialog.getLatestDialog()
            return if (result.isShowing) latestMessage().also { result.dismiss() } else null
        }

        val reward = app.rewardAdManager.reward
        assertEquals(app.getString(R.string.error_ad_removal_redemption, app.getString(R.string.error_redemption_not_enough_coin)), redeem(0))
        // More than 30 days: dropped with no answer.
        assertNull(redeem(1))
        assertEquals(app.getString(R.string.error_ad_removal_redemption, app.getString(R.string.error_redemption_invalid_days)), redeem(2))
        assertEquals(2, reward.gems)
        assertFalse(reward.isValidRedeemed)

        reward.gems = 5
        assertEquals(app.getString(R.string.message_ad_removal_redeemed, reward.calculateAdsAdditionalEndDate(1)), redeem(0))
        assertEquals(2, reward.gems)
        assertTrue(reward.isValidRedeemed)
        // The ad-free window now counts for the ads (only the rewarded placement loads).
        assertTrue(app.adManager.getAdSettingsRef().get().isAdFeedEnabled())
        // The profile shows the new count, and the file keeps it.
        assertTrue(profile.layoutBinding.root.let { v -> val t = ArrayList<String>(); collect(v, t); t }.contains(app.getString(R.string.message_total_gems, 2)))
        assertEquals(2, app.rewardAdManager.loadReward().gems)
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (view is TextView) out.add(view.text.toString())
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
