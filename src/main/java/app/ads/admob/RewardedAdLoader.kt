/*
 * Wraps an AdMob rewarded ad around one shared field, `rewardedAd`, which the nested callbacks
 * write. A successful load stores the ad there. `show` attaches a content callback that clears the
 * field when the ad shows or fails to show, and reloads after dismissal. `destroy` clears both the
 * ad and the context, so later loads do nothing or report an error. `show` needs an earlier
 * successful load; otherwise it does nothing.
 */
package app.ads.admob

import android.app.Activity
import android.content.Context
import app.ads.AdAssetInfo
import app.ads.AdPlacementListener
import app.ads.AdProvider
import app.ads.AdRequest2
import timber.log.Timber
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class RewardedAdLoader(context:Context, adRequest: AdRequest2): AdProvider() {
    private val config: AdAssetInfo = adRequest
    /**
     * Throws NullPointerException at construction if the request has no ad id.
     */
    private val placementId: String = adRequest.adId!!
    /**
     * Holds the application context rather than the given one. It stays nullable so that `destroy`
     * can release it.
     */
    private var context: Context? = context.applicationContext
    private var rewardedAd: RewardedAd? = null

    override fun destroy() {
        rewardedAd = null
        context = null
    }

    override fun getAdAsset() = config

    override fun isLoaded() = rewardedAd != null

    override fun load(){
        // After `destroy` the context is null, so this silently skips loading.
        context?.let{RewardedAd.load(it, placementId, AdRequest.Builder().build(), LoadCallback(this))}
    }

    override fun loadAndWait(callback: (String?) -> Unit){
        val ad = rewardedAd
        // An already loaded ad is reported as success at once, without a new request.
        if (ad != null) {
            callback(null)
        } else{
            // After `destroy`, the caller gets this message instead of a load attempt.
            val ct = context ?: kotlin.run {
                callback("Context was destroyed")
                return
            }
            // On success the base callback stores the ad before `callback(null)` runs. On failure
            // only the error message is reported, and the field keeps its old value.
            RewardedAd.load(ct, placementId, AdRequest.Builder().build(), LoadResultCallback(callback, this))
        }
    }

    override fun show(container: Any, listener: AdPlacementListener?, attr: Map<String, Any>?) {
        // Any container that is not an Activity is rejected with IllegalArgumentException.
        if (container !is Activity) {
            throw IllegalArgumentException("Admob reward ad requires a BannerAdDisplay container")
        }
        val act: Activity = container
        // With no loaded ad nothing happens, and the listener receives no event.
        rewardedAd?.let{ad->ad.setFullScreenContentCallback(RewardedContentCallback(listener, this))
            rewardedAd?.show(act, RewardEarnedListener(listener))}
    }

    open class LoadCallback(private val loader: RewardedAdLoader) : RewardedAdLoadCallback() {
        override fun onAdLoaded(p0: RewardedAd) {Timber.d("Admob Rewarded loaded"); loader.rewardedAd = p0}
        override fun onAdFailedToLoad(e: LoadAdError)
        {Timber.e("Admob Rewarded error ${e.message}");loader.rewardedAd = null}
    }

    class RewardedContentCallback(private val listener: AdPlacementListener?, private val loader: RewardedAdLoader) : FullScreenContentCallback() {
        /**
         * Event code 1 marks dismissal. The reload then prepares a fresh ad for the next `show`.
         */
        override fun onAdDismissedFullScreenContent() {listener?.onPlacementEvent(1, 0)
            loader.load()}
        /**
         * Event code 0 marks the ad as shown. Clearing the field makes `isLoaded` false, so a
         * shown ad is never shown again.
         */
        override fun onAdShowedFullScreenContent() {listener?.onPlacementEvent(0, 0)
            loader.rewardedAd = null}
        /**
         * Event code -1 carries the error message. The field is cleared, so a new load is needed
         * before showing again.
         */
        override fun onAdFailedToShowFullScreenContent(p0: AdError) {listener?.onPlacementEvent(-1, p0.message)
            loader.rewardedAd = null}
    }

}
