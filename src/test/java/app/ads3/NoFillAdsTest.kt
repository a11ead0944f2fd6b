package app.ads3

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.code.app.MainApplication
import com.code.app.config.ConfigSource
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.main.MainActivity
import instadownload.advanceddownloader.com.R
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.json.JSONArray
import org.json.JSONObject
import start.AppHost
import start.StartUp
import java.time.Duration

/**
 * In the running app: once the config on the server is in, MainActivity loads the networks it
 * names into the placements (ad ids from the native stand-in); every network answers no fill, so the banner slot,
 * the empty list's native card, the interstitial before a page, the exit sheet's native card and
 * the app-open ad all show nothing, and nothing crashes.
 */
@RunWith(RobolectricTestRunner::class)
class NoFillAdsTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication

    companion object {
        @JvmStatic
        @BeforeClass
        fun serveConfig() {
            val appConfig = JSONObject()
                .put("versionName", "23.6.24")
                .put("versionCode", 2306240)
                .put("enabledAdSources", JSONArray().put("admob").put("applovin").put("adcolony"))
                .put("rewardedAdSources", JSONArray().put("applovin").put("admob"))
                .put("appOpenAdSources", JSONArray().put("admob").put("applovin"))
                .put("fullscreenAdSources", JSONArray().put("adcolony"))
                .put("bannerAdSources", JSONArray().put("adcolony"))
                .put("nativeDetailsAdSources", JSONArray().put("admob"))
            ConfigSource.serveAppConfig(appConfig)
        }

        @JvmStatic
        @AfterClass
        fun forget() {
            ConfigSource.clear()
        }
    }

    private fun settle() = repeat(10) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    private fun names(holder: holders.AdHolder) = holder.loader.sources.map { it?.getAdAsset()?.adSourceName }

    @Test
    fun everyPlacementLoadsItsNetworksAndShowsNothingWithoutFill() {
        AppHost.prepare(app)
        StartUp.awaitConfigFetch()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)).setup()
        val activity = controller.get()
        val ads = app.adManager
        // The ads load off the main thread once the config is in.
        StartUp.runUntil { ads.isEnabled() }
        settle()

        assertTrue(ads.isEnabled())
        assertEquals(listOf("applovin", "admob"), names(ads.getRewardedRef().get()))
        assertEquals(listOf("admob", "applovin"), names(ads.openApp.get()))
        assertEquals(listOf("adcolony"), names(ads.getInterstitialRef().get()))
        assertEquals(listOf("adcolony"), names(ads.getBannerRef().get()))
        assertEquals(listOf("admob"), names(ads.getNativeAdExitRef().get()))
        // Each placement asked its networks, and none had an ad.
        for (holder in listOf(ads.getRewardedRef().get(), ads.openApp.get(), ads.getInterstitialRef().get(), ads.getNativeAdExitRef().get())) {
            assertFalse(names(holder).toString(), holder.loader.hasAvailableSource())
        }

        // The banner (AdColony asks when it is shown) was not filled: the slot holds no ad.
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.adBannerView).childCount)

        // The empty download list's native card finds no ad, and neither does its MREC fallback.
        val empty = activity.downloadListFragment()!!.binding.emptyLayout.root as EmptyMessageView
        empty.visibility = View.VISIBLE
        settle()
        assertEquals(View.GONE, empty.adContainer.visibility)
        assertEquals(0, empty.bannerMrec.childCount)

        // The interstitial shown before a page opens (MainActivity.reload) shows nothing.
        activity.reload()
        settle()
        assertNull(shadowOf(activity).nextStartedActivity)

        // Leaving: the exit sheet's native ad card stays hidden.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        settle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val card = findAdCard(sheet.window!!.decorView)!!
        assertEquals(View.GONE, card.visibility)
        sheet.dismiss()

        // Back from the background, the app-open placement is asked, with nothing to show.
        var starts = 0
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) { starts++ }
        })
        controller.pause().stop()
        settle()
        controller.restart().start().resume().windowFocusChanged(true)
        settle()
        assertEquals(2, starts)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun findAdCard(view: View): View? {
        if (view.background != null && shadowOf(view.background).createdFromResId == R.drawable.bg_ad_item_card_foreground_bordered) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findAdCard(view.getChildAt(i))?.let { return it }
        return null
    }
}
