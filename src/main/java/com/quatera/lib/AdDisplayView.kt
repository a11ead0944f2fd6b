package com.quatera.lib

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface AdDisplayView {
    /**
     * Attach an ad view to the ad container
     *
     * @param adView the ad view
     * @param params layout params
     */
    fun attachAd(adView: View, params: ViewGroup.LayoutParams?)

    /**
     * Set the ad visibility
     *
     * @param visible the visibility
     */
    fun setAdVisible(visible: Boolean)

    /**
     * Get the context
     *
     * @return the context
     */
    fun getContext(): Context

    /**
     * Marker type with no methods; the default banner view accepts one but keeps nothing.
     */
    interface DestroyListener
}
