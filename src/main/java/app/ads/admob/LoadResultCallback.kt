package app.ads.admob

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Reports the load outcome through the callback: null when loaded, the error's message when failed.
 * Only onAdLoaded calls the base class, before reporting success.
 */
internal class LoadResultCallback(private val callback: (String?) -> Unit, loader: RewardedAdLoader) : RewardedAdLoader.LoadCallback(loader) {

    override fun onAdLoaded(p0: RewardedAd) {super.onAdLoaded(p0); callback(null)}
    override fun onAdFailedToLoad(p0: LoadAdError) {callback(p0.message)}

}
