/*
 * Each test builds an AdManager by hand instead of from the app's graph. It wires
 * PremiumAdSettings over a BillingManager and a RewardAdManager, and gives every placement a
 * holder that shares those settings. The tests then change what the settings see before or after
 * loadAds: the first adds a purchase to the billing manager's list, and the second sets a redeemed
 * reward window. They then check which placements' loaders end up enabled and which networks they
 * hold.
 */
package app.ads3

import android.app.Activity
import android.app.Application
import android.os.Looper
import app.ads.AdSourceConfig
import app.list.FragmentNavigator
import com.alphelios.iap.DataWrappers.PurchaseInfo
import com.code.app.view.main.MainActivity
import com.code.app.view.main.reward.RewardAdManager
import com.code.domain.logic.model.AppAssets
import com.google.gson.Gson
import com.pelteto.lib.BillingManager
import dagger.internal.DoubleCheck
import holders.AdHolder
import holders.BannerAdHolder
import holders.InterstitialAdHolder
import holders.NativeAdHolder
import holders.OpenAppAdHolder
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
 * The ad manager loads the networks the config names into their placements while no
 * remove-ads product is owned; once one is owned, ads are off and nothing loads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PremiumAdManagerTest {

    /**
     * The test configuration makes this a plain Application, so the app's own injection does not
     * run and manager() below does the wiring.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * AppAssets answers from this fixed map; getInt parses the stored string and gives null when
     * the key is absent or the value is not a number.
     */
    private val assets = object : AppAssets {
        val values = hashMapOf("admob_rewarded_id" to "r-1", "admob_open_app_id" to "o-1", "rwp" to "p", "rws" to "s")
        override fun getString(key: String) = values[key]
        override fun getInt(key: String) = values[key]?.toIntOrNull()
        override fun getAll() = HashMap(values)
    }

    /**
     * PremiumAdSettings and RewardAdManager each need the other, so rewards is lateinit and
     * reaches the settings only through a lazy that is not read until after rewards is assigned.
     * Each DoubleCheck.lazy builds its holder once, on first get.
     */
    private fun manager(billing: BillingManager): AdManager {
        val manager = AdManager(assets)
        lateinit var rewards: RewardAdManager
        val settings = PremiumAdSettings(DoubleCheck.lazy { billing }, DoubleCheck.lazy { rewards })
        rewards = RewardAdManager(context, manager, Gson(), assets, FragmentNavigator(context))
        manager.adSettings = DoubleCheck.lazy { settings }
        manager.banner = DoubleCheck.lazy { BannerAdHolder(settings) }
        manager.interstitial = DoubleCheck.lazy { InterstitialAdHolder(settings) }
        manager.nativeAd = DoubleCheck.lazy { NativeAdHolder(settings) }
        manager.nativeAdExit = DoubleCheck.lazy { NativeAdHolder(settings) }
        manager.nativeAdBanner = DoubleCheck.lazy { NativeAdHolder(settings) }
        manager.rewarded = DoubleCheck.lazy { AdHolder(settings) }
        manager.openApp = DoubleCheck.lazy { OpenAppAdHolder(context, settings) }
        return manager
    }

    /**
     * Seven source lists in AdSourceConfig's constructor order; the rewarded order asserted below,
     * applovin then admob, matches only the sixth list.
     */
    private fun config() = AdSourceConfig(
        listOf("admob", "applovin"), listOf("admob"), listOf("admob"), emptyList(), emptyList(),
        listOf("applovin", "admob"), listOf("admob")
    )

    @Test
    fun networksLoadIntoPlacementsUntilRemoveAdsIsBought() {
        // Attached but not created: loadAds only needs the activity and its application context.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val billing = BillingManager(context)
        val manager = manager(billing)

        // No product is owned yet, so ads may show.
        assertTrue(manager.canShow(false))
        manager.loadAds(activity, config())
        // The looper is PAUSED, so tasks that loadAds posts to the main thread run only when
        // idle() drains them.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(manager.isEnabled())
        // Rewarded: both networks, in the config's order; app-open: AdMob only. AdMob and AppLovin
        // offer no banner or interstitial, so those placements stay empty.
        assertEquals(listOf("applovin", "admob"), manager.getRewardedRef().get().loader.sources.map { it?.getAdAsset()?.adSourceName })
        assertEquals(listOf("admob"), manager.openApp.get().loader.sources.map { it?.getAdAsset()?.adSourceName })
        assertFalse(manager.getBannerRef().get().loader.isEnabled())
        assertFalse(manager.getInterstitialRef().get().loader.isEnabled())

        // Buying the weekly remove-ads subscription turns every ad off.
        billing.purchases.add(PurchaseInfo("com.subscriptions.sub_remove_ad_7", true))
        assertFalse(manager.canShow(false))
        assertFalse(manager.canShow(true))

        // This second manager shares the same billing manager, which now owns the product. There
        // is no idle() before the asserts, so the disabled state already holds when loadAds
        // returns.
        val fresh = manager(billing)
        fresh.loadAds(activity, config())
        assertFalse(fresh.isEnabled())
        assertFalse(fresh.getRewardedRef().get().loader.isEnabled())
    }

    @Test
    fun anAdFreeWindowFromGemsLeavesOnlyTheRewardedPlacement() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val manager = manager(BillingManager(context))
        // This is a second RewardAdManager, separate from the one manager() wired. The settings
        // replaced below read the reward from this one.
        val rewards = RewardAdManager(context, manager, Gson(), assets, FragmentNavigator(context))
        // Redeemed an hour ago for one day.
        rewards.reward().apply { redeemedTime = System.currentTimeMillis() - 3600000L; redeemedBonusTime = 86400000L }
        // The settings lazy is replaced before loadAds runs, so the load reads the gem reward.
        manager.adSettings = DoubleCheck.lazy { PremiumAdSettings(DoubleCheck.lazy { BillingManager(context) }, DoubleCheck.lazy { rewards }) }

        manager.loadAds(activity, config())
        shadowOf(Looper.getMainLooper()).idle()

        // Ads stay on (nothing bought): the gift box's rewarded ads load, the others don't.
        assertTrue(manager.canShow(true))
        assertEquals(listOf("applovin", "admob"), manager.getRewardedRef().get().loader.sources.map { it?.getAdAsset()?.adSourceName })
        // Worked numbers: the window opened 3,600,000 ms (one hour) ago and lasts 86,400,000 ms
        // (one day), so it ends 23 hours from now. Until then the app-open loader stays off.
        assertFalse(manager.openApp.get().loader.isEnabled())
    }
}
