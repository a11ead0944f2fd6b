/*
 * Manages the ad providers and the per-format ad holders. loadAds stores the config in adState,
 * creates a provider for each enabled source name, hands each one to
 * AbstractAdSource.loadAdSource, and then sets started. onActivityCreated resets the providers,
 * resumes the holders of every format that has sources, then drops the providers and clears
 * started. destroy tears down the holders selected by the same adState lists. Until loadAds
 * replaces the empty initial config, neither onActivityCreated nor destroy touches any holder.
 */
package app.ads3

import android.app.Activity
import android.content.Context

import com.code.app.view.main.MainActivity
import com.code.domain.logic.model.AppAssets

import app.ads.AbstractAdSource
import app.ads.AdSourceConfig
import app.ads.admob.AdMobProvider
import applovin.AppLovinProvider
import ads.adcolony.AdColonyProvider

class AdManager(val assets: AppAssets) : app.ads.AdManager() {

    /**
     * Set only at the end of a loadAds call that passed the ad-enabled check, and cleared by
     * onActivityCreated; isEnabled reports it.
     */
    var started = false
    /**
     * Seven empty lists, so every isNotEmpty check below is false until loadAds assigns a real
     * config.
     */
    var adState: AdSourceConfig = AdSourceConfig(
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList()
    )

    /**
     * Each provider field is non-null only after loadAds found its source name, and only until the
     * next onActivityCreated.
     */
    var admobAd: AdMobProvider? = null
    var applovinAd: AppLovinProvider? = null
    var adcolonyAd: AdColonyProvider? = null

    override fun onAttach(context: Context) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    /**
     * The initialized flags are cleared on the providers still held before the holders resume.
     * Afterwards the providers are dropped and started goes false, so isEnabled reports false
     * until loadAds runs again.
     */
    override fun onActivityCreated(activity: Activity) {
        adState.let {

            admobAd?.initialized = false
            applovinAd?.initialized = false
            adcolonyAd?.initialized = false

            if (it.interstitialAdSources.isNotEmpty()) {
                interstitial.get().resume()
            }
            if (it.rewardedAdSources.isNotEmpty()) {
                rewarded.get().resume()
            }
            if (it.bannerAdSources.isNotEmpty()) {
                banner.get().resume()
            }
            if (it.nativeAdSources.isNotEmpty()) {
                // nativeAd and nativeAdExit are both keyed on nativeAdSources, so they resume
                // together.
                nativeAd.get().resume()
                nativeAdExit.get().resume()
            }
            if (it.nativeAdBannerSources.isNotEmpty()) {
                nativeAdBanner.get().resume()
            }
        }

        admobAd = null
        applovinAd = null
        adcolonyAd = null
        started = false
    }

    /**
     * For interstitial, rewarded, open-app and banner, the holder is destroyed only when its own
     * settings still report ads enabled. Native holders are released whenever their source list is
     * non-empty, regardless of settings.
     */
    override fun destroy() {

        adState.let {

            if (it.interstitialAdSources.isNotEmpty()) {
                val ad = interstitial.get()
                val settings = ad.adSettings
                if (settings.isAdEnabled()) ad.destroy(settings)
            }
            if (it.rewardedAdSources.isNotEmpty()) {
                val ad = rewarded.get()
                val settings = ad.adSettings
                if (settings.isAdEnabled()) ad.destroy(settings)
            }
            if (it.openAppAdSources.isNotEmpty()) {
                val ad = openApp.get()
                val settings = ad.adSettings
                if (settings.isAdEnabled()) ad.destroy(settings)
            }
            if (it.bannerAdSources.isNotEmpty()) {
                val ad = banner.get()
                val settings = ad.adSettings
                if (settings.isAdEnabled()) ad.destroy(settings)
            }
            if (it.nativeAdSources.isNotEmpty()) {
                nativeAd.get().release()
                nativeAdExit.get().release()
            }
            if (it.nativeAdBannerSources.isNotEmpty()) {
                nativeAdBanner.get().release()
            }
        }

    }

    override fun isEnabled(): Boolean {
        return started
    }

    override fun loadAds(activity: MainActivity, adConfig: AdSourceConfig) {

        // When ads are disabled, adState is left unchanged and started stays false.
        if (!adSettings.get().isAdEnabled()) return

        adState = adConfig
        // The asset values are fetched once and shared by every provider loaded below.
        val adValuesList = assets.getAll()

        // Names are matched exactly. For example, ["admob", "adcolony"] creates two providers and
        // leaves applovinAd null. AdMob gets the application context, while the other two get the
        // activity.
        adConfig.enabledAdSources.let {
            if (it.contains("admob")) {
                admobAd = AdMobProvider()
                admobAd?.let { source ->
                    AbstractAdSource.loadAdSource(
                        source,
                        activity.applicationContext,
                        adSettings.get(),
                        adValuesList,
                        adConfig,
                        this
                    )
                }
            }
            if (it.contains("applovin")) {
                applovinAd = AppLovinProvider()
                applovinAd?.let { source ->
                    AbstractAdSource.loadAdSource(
                        source,
                        activity,
                        adSettings.get(),
                        adValuesList,
                        adConfig,
                        this
                    )
                }
            }
            if (it.contains("adcolony")) {
                adcolonyAd = AdColonyProvider()
                adcolonyAd?.let { source ->
                    AbstractAdSource.loadAdSource(
                        source,
                        activity,
                        adSettings.get(),
                        adValuesList,
                        adConfig,
                        this
                    )
                }
            }
        }

        // Set even when no source name matched, as long as ads were enabled.
        started = true
    }
}
