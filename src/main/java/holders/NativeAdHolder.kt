package holders

import app.ads.AdSettings
import app.ads.NativeAdView2

/**
 * A native placement (feed, native banner or the exit dialog's ad). show() fills the container
 * that was last attached.
 */
class NativeAdHolder(adSettings: AdSettings) : AdHolder(adSettings) {
    var container: NativeAdView2? = null

    fun show() {
        val view = container ?: return
        onPlacementEvent(5, view)
    }

    /**
     * Destroys every provider of the placement.
     */
    fun release() {
        loader.releaseAll()
    }
}
