package app.ads

/**
 * Interface for native ad views
 */
interface NativeAdView2 {
    /**
     * Bind a native ad to this view
     *
     * @param adAsset Ad asset information
     * @param variant Layout variant
     */
    fun bind(adAsset: AdAssetInfo, variant: Int)

    /**
     * Check if this view is bound to an ad
     *
     * @return true if bound
     */
    fun isBound(): Boolean

    /**
     * Clean up ad resources
     */
    fun destroy()

    /**
     * Set visibility of ad view
     *
     * @param visible true for visible
     */
    fun setVisible(visible: Boolean)

    /**
     * Get the ad container view
     *
     * @return ViewGroup holding the ad
     */
    fun getAdContainer(): android.view.ViewGroup

    /**
     * Get the root container view
     *
     * @return ViewGroup for layout
     */
    fun getContainer(): android.view.ViewGroup?

    /**
     * Get the ad attribution view
     *
     * @return TextView showing attribution
     */
    fun getAdvertiserView(): android.widget.TextView?

    /**
     * Get the call-to-action button
     *
     * @return Button for CTA
     */
    fun getCallToActionButton(): android.widget.Button?

    /**
     * Set the call-to-action view
     *
     * @param ctaView View for the call to action
     */
    fun setCallToAction(ctaView: android.view.View)

    /**
     * Get the body view
     *
     * @return View showing body text
     */
    fun getBodyView(): android.view.View?

    /**
     * Get the headline view
     *
     * @return TextView showing headline
     */
    fun getHeadlineView(): android.widget.TextView?

    /**
     * Get the icon view
     *
     * @return View showing icon
     */
    fun getIconView(): android.view.View?

    /**
     * Get the media content view
     *
     * @return View showing media
     */
    fun getMediaView(): android.view.View?

    /**
     * Get the price text view
     *
     * @return TextView showing price
     */
    fun getPriceView(): android.widget.TextView?

    /**
     * Set the icon drawable
     *
     * @param icon Icon drawable
     */
    fun setIcon(icon: android.graphics.drawable.Drawable)
}
