/*
 * Wraps an AdColony interstitial for the placement id taken from the request. load requests an ad,
 * storing it in ad when filled and clearing it when not, and isLoaded just reports whether ad is
 * set. show plays the stored ad once and clears it. Closing the ad triggers load again, so a new
 * interstitial is requested after each viewing.
 */
package ads.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone
import app.ads.AdAssetInfo
import app.ads.AdPlacementListener
import app.ads.AdProvider
import app.ads.AdRequest2
import timber.log.Timber

class AdColonyInterstitialAd(config: AdRequest2) : AdProvider() {

    private var ad: AdColonyInterstitial? = null

    private lateinit var placementId: String
    private val config: AdAssetInfo

    init {
        checkNotNull(config.adId)
        this.config = config
        placementId = config.adId!!
    }

    override fun getAdAsset(): AdAssetInfo {
        return this.config
    }

    override fun isLoaded(): Boolean {
        return this.ad != null
    }

    override fun load() {
        val self = this
        AdColony.requestInterstitial(placementId, object : AdColonyInterstitialListener() {
            override fun onClosed(ad: AdColonyInterstitial?) {
                self.load()
            }

            override fun onRequestFilled(ad: AdColonyInterstitial?) {
                self.ad = ad
                Timber.i("AdColony Inter loaded")
            }

            override fun onRequestNotFilled(zone: AdColonyZone?) {
                self.ad = null
                Timber.i("AdColony Inter error")
            }
        })
    }

    override fun show(container: Any, listener: AdPlacementListener?, params: Map<String, Any>?) {
        // When nothing is loaded, show returns silently; an expired ad is not shown but replaced
        // by a new request.
        val ad = this.ad ?: return
        if (ad.isExpired) {
            this.load()
        } else {
            ad.show()
            // Cleared right after showing so the same ad is never shown twice; the onClosed
            // callback then starts the next request.
            this.ad = null
        }
    }

    override fun destroy() {
        this.ad = null
    }
}
