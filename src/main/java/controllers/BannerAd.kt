package controllers

import app.ads.AdProvider
import app.ads.AdProviderFactory
import app.ads.AdSettings
import com.quatera.lib.AdDisplayView

/**
 * What a banner display (com.quatera.lib.DefaultBannerAdDisplayView) needs from the banner
 * placement: its settings, the source of the provider to show, and the show call.
 */
interface BannerAd {
    val adSettings: AdSettings

    /**
     * Hands out the next provider that has a banner ready, or null.
     */
    val assetProvider: AdProviderFactory

    /**
     * Shows provider's banner in display; useMRec asks for a medium rectangle.
     */
    fun show(provider: AdProvider?, display: AdDisplayView, useMRec: Boolean)
}
