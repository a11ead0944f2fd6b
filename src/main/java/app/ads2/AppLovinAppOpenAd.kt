/*
 * Wraps an AppLovin MAX app-open ad as an AdProvider. The init block creates the MaxAppOpenAd for
 * the config's ad id and attaches the inner listener, so the ad exists before load, isLoaded or
 * show run. show needs an Activity and an initialized SDK; it then either shows a ready ad or
 * starts a load. The listener passes display, hide and display-failure events to the callback
 * saved by the last successful show, and reloads after a hide or a failed display.
 */
package app.ads2

import android.app.Activity
import android.content.Context
import app.ads.AdAssetInfo
import app.ads.AdPlacementListener
import app.ads.AdProvider
import app.ads.AdRequest2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.sdk.AppLovinSdk
import timber.log.Timber

/*
AppOpen платформы AppLovin.
 */
class AppLovinAppOpenAd(context: Context, config: AdRequest2) : AdProvider() {

    private val config       = config
    private val appContext: Context = context.applicationContext
    /**
     * Throws NullPointerException during construction when the config has no ad id.
     */
    private val placementId: String = config.adId!!
    /**
     * Assigned in the init block at the bottom of the class.
     */
    private lateinit var appOpenAd: MaxAppOpenAd
    /** The listener of the last show; told 0 displayed, 1 hidden, -1 display failed. */
    private var placementListener: AdPlacementListener? = null
    override fun getAdAsset(): AdAssetInfo = config

    override fun load() {
        appOpenAd.loadAd()
    }

    override fun isLoaded(): Boolean = appOpenAd.isReady

    override fun show(display: Any, callback: AdPlacementListener?, extra: Map<String, Any>?) {
        if (display is Activity) {
            // When the SDK is not initialized, the call returns without loading, showing or
            // storing the callback.
            if (AppLovinSdk.getInstance(appContext).isInitialized) {
                if (appOpenAd.isReady) {
                    placementListener = callback
                    appOpenAd.showAd(placementId)
                } else {
                    // When the ad is not ready, this callback is not stored, and it receives no
                    // event for this call.
                    load()
                }
            }
        } else throw IllegalArgumentException("Admob reward ad requires a BannerAdDisplay container")
    }

    override fun destroy() {
        appOpenAd.setListener(null)
        appOpenAd.destroy()
    }

    inner class AppOpenListener : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            Timber.d("AppLovin app open ad loaded")
        }

        override fun onAdDisplayed(ad: MaxAd) {
            Timber.d("AppLovin app open ad displayed")
            placementListener?.onPlacementEvent(0, 0)
        }

        override fun onAdClicked(ad: MaxAd) {
            Timber.d("AppLovin app open ad clicked")
        }

        override fun onAdHidden(ad: MaxAd) {
            Timber.d("AppLovin app open ad closed")
            placementListener?.onPlacementEvent(1, 0)
            // Reloading here lets the next show find a ready ad.
            load()
        }

        /**
         * No retry is scheduled here; the next load starts only from a show that finds the ad not
         * ready.
         */
        override fun onAdLoadFailed(adUnitId: String, error: MaxError?) {
            Timber.e("AppLovin app open ad error ${error?.message}")
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError?) {
            Timber.e("AppLovin app open ad display error ${error?.message}")
            placementListener?.onPlacementEvent(-1, error?.message)
            load()
        }
    }

    init {
        appOpenAd = MaxAppOpenAd(placementId, appContext)
        appOpenAd.setListener(AppOpenListener())
    }
}
