/*
 * Wraps one AdColony interstitial placement as an AdProvider. load and loadAndWait request an ad
 * for placementId and keep the filled ad in interstitial, whose being non-null is what isLoaded
 * reports. show uses up the stored ad, clears it and notifies the placement listener, while an
 * expired ad starts a new request instead. Closing a shown ad triggers another load, so the
 * provider refills itself after each show.
 */
package ads.adcolony

import timber.log.Timber

import app.ads.AdAssetInfo
import app.ads.AdPlacementListener
import app.ads.AdProvider
import app.ads.AdRequest2
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone
import com.quatera.lib.provider.PreloadCallback

/**
 * AdColony Interstitial Ad Provider
 */
class AdColonyInterstitialAd2(
    adAsset: AdAssetInfo
) : AdProvider() {

    var interstitial: AdColonyInterstitial? = null
    private val adAsset: AdAssetInfo = adAsset
    override fun getAdAsset(): AdAssetInfo = adAsset
    lateinit var placementId: String

    init {
        // The !! throws when the asset has no ad id, so construction fails for such an asset.
        placementId = adAsset.adId!!
    }

    override fun isLoaded(): Boolean = interstitial != null

    override fun load() {
        AdColony.requestInterstitial(placementId, object : AdColonyInterstitialListener() {
            override fun onRequestFilled(adColonyInterstitial: AdColonyInterstitial) {
                interstitial = adColonyInterstitial
                Timber.d("AdColony Inter loaded")
            }

            override fun onRequestNotFilled(zone: AdColonyZone) {
                interstitial = null
                Timber.d("AdColony Inter error")
            }

            override fun onClosed(ad: AdColonyInterstitial) {
                // Requests the next ad once the shown one closes, so a later show has one ready.
                load()
            }
        })
    }

    override fun destroy() {
        interstitial = null
    }

    override fun loadAndWait(callback: PreloadCallback) {
        // A cached ad answers the callback at once with null (no error) and makes no new request.
        if (interstitial != null) {
            callback.invoke(null)
        } else {
            AdColony.requestInterstitial(
                placementId,
                AdColonyInterstitialCallback(callback, this)
            )
        }
    }

    override fun show(
        container: Any,
        preloadCallback: AdPlacementListener?,
        extras: Map<String, Any>?
    ) {
        // The reward listener is replaced even when no ad is stored and nothing gets shown.
        AdColony.setRewardListener(AdColonyRewardDispatcher(preloadCallback))
        interstitial?.let {
            if (it.isExpired()) {
                // No placement event fires here, and the expired ad stays stored until the new
                // request fills or fails.
                load()
            } else {
                it.show()
                // Cleared right after showing, so isLoaded turns false and the same ad is never
                // shown twice.
                interstitial = null
                preloadCallback?.onPlacementEvent(
                    0,
                    0
                )
            }
        }
    }
}
