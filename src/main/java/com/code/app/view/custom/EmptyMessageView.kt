/*
 * Scrollable empty-state view that shows a message and, when it becomes visible with ads enabled,
 * fills its ad area with a native ad or, failing that, a medium-rectangle banner. onFinishInflate
 * takes the ad manager from the app's DI component and finds the message, native container and
 * banner views; setVisibility then picks the ad each time the view is shown. useExitStyle switches
 * to the exit native ad, and enabledAds turns the ad step off.
 */
package com.code.app.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ads4.NativeAdContainer
import app.ads.AdManager
import app.ui.EmptyStateView
import androidx.core.widget.NestedScrollView
import com.quatera.lib.DefaultBannerAdDisplayView
import com.code.app.utils.getDiComponent
import instadownload.advanceddownloader.com.R

class EmptyMessageView constructor(context: Context, attrs: AttributeSet) :
    NestedScrollView(context, attrs), EmptyStateView {

    override fun setVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden empty view takes no layout space.
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    private var adManager: AdManager? = null
    private lateinit var nativeAdView: NativeAdContainer

    lateinit var adContainer: ViewGroup
    lateinit var tvEmptyMessage: TextView
    lateinit var bannerMrec: DefaultBannerAdDisplayView

    var useExitStyle: Boolean = false
    var enabledAds: Boolean = true

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the ad manager reference; it is only set again in onFinishInflate.
        adManager = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // In the layout preview the ad setup and view lookups are skipped, so the lateinit fields
        // stay unset there.
        if (isInEditMode) {
            return
        }
        val appComponent = context.getDiComponent()
        adManager = appComponent?.adManagerProvider?.get()

        adContainer = findViewById(R.id.adContainer)
        tvEmptyMessage = findViewById(R.id.tvEmptyMessage)
        bannerMrec = findViewById(R.id.bannerMrec)
        nativeAdView = NativeAdContainer(adContainer)
    }

    override fun setVisibility(visibility: Int) {
        // Needs onFinishInflate to have run, since this touches the lateinit views.
        if (enabledAds && visibility == View.VISIBLE) {
            var loaded: Boolean? = null
            if (!useExitStyle) {
                loaded = adManager?.getNativeAdRef()?.get()?.show(nativeAdView)
            } else {
                loaded = adManager?.getNativeAdExitRef()?.get()?.show(nativeAdView)
            }
            // Only an explicit false from show switches to the banner; null, when there is no
            // manager, ad reference or ad, keeps the native container visible and the banner
            // disabled.
            if (loaded == false) {
                // Native ad not shown, fall back to the MREC banner
                adContainer.setVisibility(View.GONE)
                bannerMrec.useMRec = true
                bannerMrec.setDisabled(false)
                bannerMrec.setAdVisible(true)
                adManager?.let { bannerMrec.showAd(it) }
            } else {
                adContainer.setVisibility(View.VISIBLE)
                bannerMrec.setDisabled(true)
                bannerMrec.setAdVisible(false)
            }
        }
        super.setVisibility(visibility)
    }

    fun setMessage(msg: String) {
        tvEmptyMessage.text = msg
    }

}
