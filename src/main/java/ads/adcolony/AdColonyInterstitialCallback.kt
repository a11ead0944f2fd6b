/*
 * Listener that loadAndWait uses: a filled request stores the ad on the provider before calling
 * back with null, and an unfilled one calls back with an error message. Closing the ad starts the
 * provider's own load.
 */
package ads.adcolony

import timber.log.Timber

import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone
import com.quatera.lib.provider.PreloadCallback

class AdColonyInterstitialCallback(
    callback: PreloadCallback,
    val provider: AdColonyInterstitialAd2
) : AdColonyInterstitialListener() {
    val callback: (String?) -> Unit = callback

    override fun onRequestFilled(adColonyInterstitial: AdColonyInterstitial) {
        provider.interstitial = adColonyInterstitial
        callback.invoke(null)
        Timber.d("AdColony reward loaded")
    }

    override fun onRequestNotFilled(adColonyZone: AdColonyZone) {
        // provider.interstitial is left as it was here, unlike load's listener, which clears it on
        // no fill.
        callback.invoke("AdColony reward error")
        Timber.d("AdColony reward error")
    }

    override fun onClosed(interstitial: AdColonyInterstitial) {
        provider.load()
    }
}
