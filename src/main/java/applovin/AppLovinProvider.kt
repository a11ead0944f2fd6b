package applovin

import android.content.Context
import app.ads.AbstractAdSource
import app.ads.AdProvider
import app.ads.AdRequest2
import app.ads2.AppLovinAppOpenAd
import app.ads2.AppLovinRewardedAd
import com.applovin.sdk.AppLovinSdk
import timber.log.Timber

/**
 * The AppLovin MAX ad source: rewarded and app-open ads. The other formats are not offered by
 * this source and throw, which AbstractAdSource logs and skips.
 */
class AppLovinProvider : AbstractAdSource() {

    override fun getName(): String = "applovin"

    override fun initialize(context: Context, appIdMap: HashMap<String, String>) {
        // SDK set-up errors are logged, so a failing network does not stop the others.
        try {
            val sdk = AppLovinSdk.getInstance(context)
            sdk.setMediationProvider("max")
            sdk.initializeSdk()
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    override fun createRewarded(activity: Context, adRequest: AdRequest2): AdProvider =
        AppLovinRewardedAd(activity, adRequest)

    override fun createOpenApp(activity: Context, adRequest: AdRequest2): AdProvider =
        AppLovinAppOpenAd(activity, adRequest)

    override fun createInterstitial(activity: Context, adRequest: AdRequest2): AdProvider =
        throw UnsupportedOperationException()

    override fun createBanner(activity: Context, activityRequest: AdRequest2, lazyRequest: AdRequest2?): AdProvider =
        throw UnsupportedOperationException()

    override fun createNativeAdBanner(activity: Context, adRequest: AdRequest2): AdProvider =
        throw UnsupportedOperationException()

    override fun createNativeAd(activity: Context, adRequest: AdRequest2): AdProvider =
        throw UnsupportedOperationException()
}
