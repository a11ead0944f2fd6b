package holders

import app.ads.AdProvider
import app.ads.AdProviderFactory
import com.quatera.lib.AdDisplayView
import controllers.BannerAd

/**
 * The banner placement.
 */
class BannerAdHolder(adSettings: app.ads.AdSettings) : AdHolder(adSettings), BannerAd {
    /**
     * The placement's own queue: each banner shown takes the next ready provider in turn.
     */
    override val assetProvider: AdProviderFactory
        get() = loader

    /**
     * Shows provider's banner in display; useMRec asks for a medium rectangle. A null provider
     * shows nothing.
     */
    override fun show(provider: AdProvider?, display: AdDisplayView, useMRec: Boolean) {
        provider?.show(display, null, mapOf("use_mrec" to useMRec))
    }
}
