/*
 * Registers AdColony as a lazy ad source named "adcolony" and builds its per-format ad objects.
 * initialize configures the SDK with the app id from the assets map, skips it when the key is
 * absent, and logs any thrown error instead of propagating it. Banners and interstitials get their
 * own classes, and rewarded requests use AdColonyInterstitialAd2. Native, native-banner and
 * open-app formats throw UnsupportedOperationException.
 */
package ads.adcolony

import android.app.Application
import android.content.Context
import app.ads.AbstractAdSource
import app.ads.AdProvider
import app.ads.AdRequest2
import com.adcolony.sdk.AdColony
import timber.log.Timber

class AdColonyProvider : AbstractAdSource() {

    override fun isLazy(): Boolean = true

    override fun getName(): String = "adcolony"

    override fun initialize(context: Context, assets: HashMap<String, String>) {
        try {
            val adId = assets["adcolony_app_id"]
            if (adId != null) {
                // The cast assumes the application context is an Application, as configure takes
                // one; a failed cast is caught and logged below.
                AdColony.configure(context.applicationContext as Application, adId)
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    override fun createBanner(
        context: Context,
        config: AdRequest2,
        fallbackConfig: AdRequest2?
    ): AdProvider {
        return AdColonyBannerAd(fallbackConfig, config)
    }

    override fun createInterstitial(context: Context, config: AdRequest2): AdProvider {
        return AdColonyInterstitialAd(config)
    }

    override fun createRewarded(context: Context, config: AdRequest2): AdProvider {
        return AdColonyInterstitialAd2(config)
    }

    override fun createNativeAd(context: Context, config: AdRequest2): AdProvider {
        throw UnsupportedOperationException()
    }

    override fun createNativeAdBanner(context: Context, config: AdRequest2): AdProvider {
        throw UnsupportedOperationException()
    }

    override fun createOpenApp(context: Context, config: AdRequest2): AdProvider {
        throw UnsupportedOperationException()
    }
}
