package app.ads.admob

import android.content.Context
import app.ads.AbstractAdSource
import app.ads.AdProvider
import app.ads.AdRequest2
import com.google.android.gms.ads.MobileAds
import timber.log.Timber

/**
 * The AdMob ad source: rewarded, app-open and native ads (native, native exit and native banner
 * placements). Interstitial and banner are not offered by this source and throw, which
 * AbstractAdSource logs and skips.
 */
class AdMobProvider : AbstractAdSource() {

    override fun getName(): String = "admob"

    override fun initialize(context: Context, appIdMap: HashMap<String, String>) {
        try {
            MobileAds.initialize(context)
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    override fun createRewarded(activity: Context, adRequest: AdRequest2): AdProvider =
        RewardedAdLoader(activity, adRequest)

    override fun createOpenApp(activity: Context, adRequest: AdRequest2): AdProvider =
        AppOpenAdManager(activity, adRequest)

    override fun createNativeAdBanner(activity: Context, adRequest: AdRequest2): AdProvider =
        NativeAdLoader(activity, adRequest)

    override fun createNativeAd(activity: Context, adRequest: AdRequest2): AdProvider =
        NativeAdLoader(activity, adRequest)

    override fun createInterstitial(activity: Context, adRequest: AdRequest2): AdProvider =
        throw UnsupportedOperationException()

    override fun createBanner(activity: Context, activityRequest: AdRequest2, lazyRequest: AdRequest2?): AdProvider =
        throw UnsupportedOperationException()
}
