package app.ads

import com.quatera.lib.provider.PreloadCallback

/**
 * Base class for ad provider implementations
 */
abstract class AdProvider {
    /**
     * Get the ad asset information
     *
     * @return AdAssetInfo containing all ad metadata
     */
    abstract fun getAdAsset(): AdAssetInfo

    /**
     * Check if ad is loaded and ready to show
     *
     * @return true if ad is loaded
     */
    abstract fun isLoaded(): Boolean

    /**
     * Load the ad
     */
    abstract fun load()

    /**
     * Load the ad and wait for completion
     *
     * @param listener Callback for load completion
     */
    open fun loadAndWait(
        listener: PreloadCallback
    ) {
        // Only providers that override this may be used with loadAndWait; the default always
        // throws.
        throw IllegalStateException("This ad source does not implement load and wait")
    }

    /**
     * Show the ad
     *
     * @param context Display context
     * @param callback Callback for ad events
     * @param args Additional presentation arguments
     */
    abstract fun show(
        context: Any,
        callback: AdPlacementListener?,
        args: Map<String, Any>?
    )

    /**
     * Clean up resources
     */
    abstract fun destroy()

    /**
     * Providers are equal when their assets are equal, so two instances built from matching
     * requests count as one in sets and maps.
     */
    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AdProvider) return false
        val asset = getAdAsset()
        val otherAsset = other.getAdAsset()
        return asset == otherAsset
    }

    /**
     * Hashes the asset alone, which keeps it consistent with equals.
     */
    final override fun hashCode(): Int {
        return getAdAsset().hashCode()
    }
}
