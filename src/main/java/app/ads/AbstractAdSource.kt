/*
 * Registers one ad network's providers with the placement holders of an AdManager. The static
 * loadAdSource is the entry point: when ads are enabled and the network's name is in
 * enabledAdSources, it calls initialize while the instance is not yet initialized, then
 * loadAllAds. For each placement list in the AdSourceConfig that contains this name, loadAllAds
 * asks the subclass factory for a provider built from an AdRequest2, adds it to the matching
 * holder's loader and reorders that loader by the config list. Errors are logged with Timber and
 * never propagate to the caller.
 */
package app.ads

import android.content.Context
import java.util.HashMap
import timber.log.Timber

/**
 * Abstract base class for ad source implementations
 */
abstract class AbstractAdSource : AdSource {
    /**
     * loadAdSource reads this flag to decide whether to call initialize. It stays false while ads
     * are disabled or the source is not enabled, so a later call can still initialize.
     */
    @JvmField
    var initialized = false

    /**
     * Initialize the ad source
     *
     * @param context Application context
     * @param appIdMap Map of ad asset values for this source
     */
    abstract override fun initialize(context: Context, appIdMap: HashMap<String, String>)

    /**
     * Whether the banner provider also receives a second request
     *
     * @return true to pass the second request
     */
    open fun isLazy(): Boolean = false

    /**
     * Each placement has its own try block, so a factory or loader failure for one placement is
     * logged and the remaining placements are still registered. Every AdRequest2 reads its ids
     * from adAssets using this source's name and the placement type passed to it.
     */
    fun loadAllAds(activity: Context, adSourceConfig: AdSourceConfig,
                   adAssets: HashMap<String, String>, sourceHolder: AdManager) {
        // When the settings report feed ads as enabled, only the rewarded placement is registered,
        // because every other branch below requires feedEnabled to be false.
        val feedEnabled = sourceHolder.getAdSettingsRef().get().isAdFeedEnabled()

        // Load rewarded ads if needed
        if ((adSourceConfig.rewardedAdSources as List<String?>).contains(getName())) {
            try {
                val provider: AdProvider = createRewarded(
                    activity, AdRequest2(
                        activity, adAssets, getName(),
                        6
                    )
                )
                sourceHolder.getRewardedRef().get().loader.addSource(provider)
                // The loader is reordered by the config list right after each add, and the config
                // documents that list order as the order in which sources are tried.
                sourceHolder.getRewardedRef().get().loader.reorderSources(adSourceConfig.rewardedAdSources as List<String?>)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }

        // Load interstitial ads if needed
        if (!feedEnabled && (adSourceConfig.interstitialAdSources as List<String?>).contains(
                getName()
            )
        ) {
            try {
                val provider: AdProvider = createInterstitial(
                    activity, AdRequest2(
                        activity, adAssets, getName(),
                        2
                    )
                )
                sourceHolder.getInterstitialRef().get().loader.addSource(provider)
                sourceHolder.getInterstitialRef().get().loader.reorderSources(adSourceConfig.interstitialAdSources as List<String?>)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }

        // Load open app ads if needed
        if (!feedEnabled && (adSourceConfig.openAppAdSources as List<String?>).contains(getName())) {
            try {
                val provider: AdProvider = createOpenApp(
                    activity, AdRequest2(
                        activity, adAssets, getName(),
                        8
                    )
                )
                sourceHolder.openApp.get().loader.addSource(provider)
                sourceHolder.openApp.get().loader.reorderSources(adSourceConfig.openAppAdSources as List<String?>)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }

        // Load banner ads if needed
        if (!feedEnabled && (adSourceConfig.bannerAdSources as List<String?>).contains(getName())) {
            try {
                // When isLazy returns true, the banner factory gets a second request with a
                // different placement type; otherwise lazyRequest is null, so createBanner
                // implementations must accept null.
                val provider: AdProvider = createBanner(
                    activity,
                    AdRequest2(activity, adAssets, getName(), 1),
                    if (isLazy()) AdRequest2(
                        activity, adAssets, getName(),
                        7
                    ) else null
                )
                sourceHolder.getBannerRef().get().loader.addSource(provider)
                sourceHolder.getBannerRef().get().loader.reorderSources(adSourceConfig.bannerAdSources as List<String?>)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }

        // Load native ads if needed
        if (!feedEnabled && (adSourceConfig.nativeAdSources as List<String?>).contains(getName())) {
            // The same createNativeAdBanner factory fills two holders, the native ad holder and
            // the native exit holder, with requests for different placement types. Both loaders
            // are ordered by nativeAdSources, and each has its own try block so a failure in one
            // does not skip the other.
            try {
                sourceHolder.getNativeAdRef().get().loader.addSource(
                    createNativeAdBanner(
                        activity, AdRequest2(
                            activity, adAssets, getName(),
                            3
                        )
                    )
                )
                sourceHolder.getNativeAdRef().get().loader.reorderSources(adSourceConfig.nativeAdSources as List<String?>)
            } catch (e: Throwable) {
                Timber.d(e)
            }

            try {
                sourceHolder.getNativeAdExitRef().get().loader.addSource(
                    createNativeAdBanner(
                        activity, AdRequest2(
                            activity, adAssets, getName(),
                            5
                        )
                    )
                )
                sourceHolder.getNativeAdExitRef().get().loader.reorderSources(adSourceConfig.nativeAdSources as List<String?>)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }

        // Load native ad banners if needed
        if (!feedEnabled && (adSourceConfig.nativeAdBannerSources as List<String?>).contains(
                getName()
            )
        ) {
            // The native ad banner holder gets its provider from createNativeAd and is ordered by
            // nativeAdBannerSources.
            try {
                sourceHolder.getNativeAdBannerRef().get().loader.addSource(
                    createNativeAd(
                        activity, AdRequest2(
                            activity, adAssets, getName(),
                            4
                        )
                    )
                )
                sourceHolder.getNativeAdBannerRef().get().loader.reorderSources(adSourceConfig.nativeAdBannerSources as List<String?>)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
    }

    /**
     * Create a rewarded ad provider
     */
    abstract fun createRewarded(activity: Context, adRequest: AdRequest2): AdProvider

    /**
     * Create an interstitial ad provider
     */
    abstract fun createInterstitial(activity: Context, adRequest: AdRequest2): AdProvider

    /**
     * Create an open app ad provider
     */
    abstract fun createOpenApp(activity: Context, adRequest: AdRequest2): AdProvider

    /**
     * Create a banner ad provider
     */
    abstract fun createBanner(
        activity: Context,
        activityRequest: AdRequest2,
        lazyRequest: AdRequest2?
    ): AdProvider

    /**
     * Create the provider used for native ad and native exit ad placements
     */
    abstract fun createNativeAdBanner(activity: Context, adRequest: AdRequest2): AdProvider

    /**
     * Create the provider used for native ad banner placements
     */
    abstract fun createNativeAd(activity: Context, adRequest: AdRequest2): AdProvider

    companion object {
        /**
         * Load an ad source with the given configuration
         */
        @JvmStatic
        fun loadAdSource(
            source: AbstractAdSource, activity: Context, adSettings: AdSettings,
            adAssets: HashMap<String, String>, adSourceConfig: AdSourceConfig,
            adManager: AdManager
        ) {
            // The outer try also covers the settings and config reads, so even a throwing
            // isAdEnabled call is only logged.
            try {
                if (adSettings.isAdEnabled() &&
                    (adSourceConfig.enabledAdSources as List<String?>).contains(source.getName())
                ) {
                    try {
                        // Only initialize is skipped once the flag is set; loadAllAds runs on
                        // every call and calls addSource again for each listed placement.
                        if (!source.initialized) {
                            source.initialize(activity, adAssets)
                        }
                        source.loadAllAds(activity, adSourceConfig, adAssets, adManager)
                    } catch (t: Throwable) {
                        Timber.d(t)
                    }
                    // This is set after the inner try, so it becomes true even when initialize
                    // threw, and a failed initialization is not retried on later calls.
                    source.initialized = true
                }
            } catch (t: Throwable) {
                Timber.d(t)
            }
        }
    }
}
