package holders

import app.ads.AdProvider
import com.quatera.lib.AdDisplayView

/**
 * The banner placement.
 */
class BannerAdHolder(adSettings: app.ads.AdSettings) : AdHolder(adSettings) {
    /**
     * Shows provider's banner in display; useMRec asks for a medium rectangle. A null provider
     * shows nothing.
     */
    fun show(provider: AdProvider?, display: AdDisplayView, useMRec: Boolean) {
        provider?.show(display, null, mapOf("use_mrec" to useMRec))
    }
}
