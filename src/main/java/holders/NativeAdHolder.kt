package holders

import app.ads.AdSettings
import app.ads.NativeAdView2
import timber.log.Timber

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
     * Fills container with the first provider that has a native ad ready, and makes it the
     * container show() fills. False when ads are off or no provider has an ad (the providers
     * left unready start loading); the container is then left as it was.
     */
    fun show(container: NativeAdView2): Boolean {
        this.container = container
        if (!adSettings.isAdEnabled()) return false
        val provider = loader.getFirstAdSource(adSettings) ?: return false
        return try {
            provider.show(container, null, null)
            true
        } catch (t: Throwable) {
            Timber.e(t)
            false
        }
    }

    /**
     * The exit dialog's name for [show].
     */
    fun showIn(container: NativeAdView2): Boolean = show(container)

    /**
     * The feed list's name for [show].
     */
    fun bind(container: NativeAdView2): Boolean = show(container)

    /**
     * Starts loading every provider of the placement (the ad manager calls it right after
     * loadAds, see AdHolder.destroy).
     */
    fun release() {
        loader.prepareAll(adSettings)
    }
}
