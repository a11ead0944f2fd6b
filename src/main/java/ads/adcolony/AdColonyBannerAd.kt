/*
 * Shows an AdColony banner or medium-rectangle view inside an AdDisplayView, with no preloading:
 * load does nothing and isLoaded reports true, so the ad request happens inside show. When the
 * request is filled, the view is stored in adView, attached to the container, and the listener
 * gets event 0. When it is not filled, any stored view is destroyed and the listener gets -1. The
 * request callbacks, the detach listener and destroy all share adView, and each clears it after
 * destroying the view.
 */
package ads.adcolony

import android.view.View
import android.view.ViewGroup
import app.ads.AdAssetInfo
import app.ads.AdPlacementListener
import app.ads.AdProvider
import app.ads.AdRequest2
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.quatera.lib.AdDisplayView
import display.dp
import timber.log.Timber

class AdColonyBannerAd(fallbackConfig: AdRequest2?, config: AdRequest2) : AdProvider() {

    private var adView: AdColonyAdView? = null
    private val fallbackConfig: AdAssetInfo? = fallbackConfig
    private val config: AdAssetInfo = config

    init {
        // Construction fails with IllegalStateException when the primary request has no ad id; the
        // later config.adId!! reads rely on this check.
        checkNotNull(config.adId)
    }

    override fun getAdAsset(): AdAssetInfo {
        return this.config
    }

    override fun isLoaded(): Boolean {
        return true
    }

    override fun load() {
    }

    override fun show(container: Any, listener: AdPlacementListener?, params: Map<String, Any>?) {
        if (container !is AdDisplayView) {
            throw IllegalArgumentException("Native ad requires a BannerAdDisplay container")
        }

        val self = this
        val mrec = params?.get("use_mrec") == true
        val autoSize = params?.get("auto_size") == true


        val config = this.config
        val fallbackConfig = this.fallbackConfig

        // Only the MREC case switches to the fallback id, and even then the primary id is used
        // when the fallback has none; for example, use_mrec=true with a fallback adId of null
        // requests config.adId.
        var adUnitId = if (mrec && fallbackConfig != null) {
            fallbackConfig.adId ?: config.adId!!
        } else {
            config.adId!!
        }

        // Either flag selects the 300x250 medium rectangle; only when both are false is a
        // full-width banner 50dp tall used.
        val adSize = if (!mrec && !autoSize) {
            AdColonyAdSize.BANNER
        } else {
            AdColonyAdSize.MEDIUM_RECTANGLE
        }

        val layout = if (!mrec && !autoSize) {
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50.dp)
        } else {
            ViewGroup.LayoutParams(300.dp, 250.dp)
        }

        AdColony.requestAdView(adUnitId, object : AdColonyAdViewListener() {
            override fun onRequestFilled(ad: AdColonyAdView) {
                self.adView = ad
                ad.addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                    }

                    // The view is destroyed once it leaves the window, and adView is cleared only
                    // if it still points to this view, so a newer filled view is not lost.
                    override fun onViewDetachedFromWindow(v: View) {
                        val self = self
                        ad.destroy()
                        if (self.adView === ad) {
                            self.adView = null
                        }
                    }
                })

                Timber.i("AdColony banner loaded")
                listener?.onPlacementEvent(0, 0)
                // This is checked after the listener is notified, so if adView has been cleared by
                // then, the view is not attached.
                if (self.adView != null) {
                    container.attachAd(ad, layout)
                    container.setAdVisible(true)
                }
            }

            override fun onRequestNotFilled(zone: AdColonyZone?) {
                val self = self
                val prevAdViewB = self.adView
                if (prevAdViewB != null) {
                    prevAdViewB.destroy()
                }
                self.adView = null

                Timber.e("AdColony banner error")
                listener?.onPlacementEvent(-1, 0)
            }
        }, adSize)
    }

    override fun destroy() {
        this.adView?.destroy()
        this.adView = null
    }
}
