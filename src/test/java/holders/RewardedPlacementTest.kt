package holders

import ads.adcolony.AdColonyInterstitialAd2
import android.app.Activity
import android.app.Application
import android.os.Looper
import app.ads.AdRequest2
import app.ads.AdSettings
import app.ads.admob.RewardedAdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The rewarded placement asks each of its networks in turn; the ad SDK stand-ins answer no
 * fill, so the load ends without an ad and showing the placement shows nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RewardedPlacementTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    private class Settings(private val enabled: Boolean) : AdSettings {
        override fun isAdEnabled() = enabled
        override fun isAdFeedEnabled() = false
        override fun isBigMedia() = false
        override fun loadConfig() {}
        override fun getFirstItem() = 0
        override fun getRotateNumber() = 5
    }

    @Test
    fun everyNetworkAnswersNoFillAndTheLoadEndsWithoutAnAd() {
        val assets = hashMapOf("admob_rewarded_id" to "unit-1", "adcolony_rewarded_id" to "zone-1")
        val holder = AdHolder(Settings(true))
        holder.loader.addSource(RewardedAdLoader(context, AdRequest2(context, assets, "admob", 6)))
        holder.loader.addSource(AdColonyInterstitialAd2(AdRequest2(context, assets, "adcolony", 6)))
        // Only the networks the config lists stay, in its order.
        holder.loader.reorderSources(listOf("adcolony", "admob"))
        assertEquals(listOf("adcolony", "admob"), holder.loader.sources.map { it?.getAdAsset()?.adSourceName })
        assertTrue(holder.loader.isEnabled())

        var finished = 0
        holder.load { finished++ }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, finished)
        assertFalse(holder.loader.hasAvailableSource())

        // Nothing is ready, so a show request over an activity shows nothing and throws nothing.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        holder.onPlacementEvent(6, activity)
        assertFalse(holder.loader.hasAvailableSource())
    }
}
