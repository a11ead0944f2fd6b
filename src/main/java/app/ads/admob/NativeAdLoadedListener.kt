package app.ads.admob

import com.google.android.gms.ads.nativead.NativeAd
import timber.log.Timber

/**
 * Takes the native ads AdMob delivers for one NativeAdLoader (split off the merged
 * CallbackDispatcher, where it was kind 0).
 */
class NativeAdLoadedListener(val target: Any) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        (target as NativeAdLoader).run {
            // If the loader was destroyed while this request was in flight, the ad is destroyed at
            // once. destroy() has already emptied readyAds, so a queued ad would never be
            // released.
            if (destroyed) {
                nativeAd.destroy()
            } else {
                readyAds.add(nativeAd)
                Timber.i("Admob Native Ad ${adUnit.adType} loaded")
            }
        }
    }
}
