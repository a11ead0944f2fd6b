package app.ads.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import app.ads.AdAssetInfo
import app.ads.AdProvider
import app.ads.AdRequest2
import app.ads.AdPlacementListener
import timber.log.Timber
import java.util.Date

/** Loads and shows application open ads. */
class AppOpenAdManager(context: Context, adAsset: AdRequest2): AdProvider() {

    /** Keep track of the application context. */
    val context: Context

    /** Keeps track of the application ad. */
    var appOpenAd: AppOpenAd? = null

    /** Keeps track of the time an app open ad is loaded to ensure you don't show an expired ad. */
    var loadedTime = 0L

    val adUnit: AdAssetInfo

    override fun destroy() {
    }

    override fun getAdAsset(): AdAssetInfo {
        return adUnit
    }

    override fun isLoaded(): Boolean {
        return isAdAvailable()
    }

    override fun load() {
        loadAd()
    }

    override fun show(container: Any, listener: AdPlacementListener?, map: Map<String, Any>?) {
        if (container !is Activity) {
            throw IllegalArgumentException("Admob reward ad requires a BannerAdDisplay container")
        }

        // If another app open ad is on screen, or no fresh one is held, a load is started and
        // nothing is shown this time.
        if (isShowingAd || !isAdAvailable()) {
            Timber.d("Admob open app can not show ad and will be fetched.")
            loadAd()
            return
        }

        Timber.d("Admob open app will show ad.")
        // On dismissal this callback clears appOpenAd, so the same ad is never shown twice, and it
        // starts the next load.
        val fullScreenContentCallback: FullScreenContentCallback = AppOpenAdCallback(this)
        try {
            appOpenAd?.setFullScreenContentCallback(fullScreenContentCallback)
            appOpenAd?.show(container)
        } catch (t: Throwable) {
            // Errors thrown by show are logged, not rethrown.
            Timber.e(t)
        }
    }

    init {
        this.context = context.applicationContext
        this.adUnit = adAsset
        // Fails at construction with a NullPointerException if the ad unit has no id, rather than
        // at the first load.
        adAsset.adId!!
    }

    /** Request an ad. */
    fun loadAd() {
        // Do not load an ad while an unused one is still available.
        if (isAdAvailable()) {
            return
        }

        val loadCallback: AppOpenAdLoadCallback = object : AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            override fun onAdLoaded(ad: AppOpenAd) {
                Timber.d("Admob open app loaded")
                appOpenAd = ad
                // Records the load time for the four-hour expiry check in isAdAvailable().
                loadedTime = Date().time
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Timber.i("Admob open app error ${loadAdError.message}")
            }
        }
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            context, adUnit.adId!!, request,
            loadCallback
        )
    }

    /** Check if ad exists and has not expired. */
    fun isAdAvailable(): Boolean {
        // 14400000 ms is 4 hours. An ad loaded 3 h 59 min ago still counts as available; at 4 h it
        // does not.
        return appOpenAd != null && Date().time - loadedTime < 14400000
    }

    companion object {
        /** Keep track of if app open ad is currently showing. */
        var isShowingAd = false
    }
}
