/*
 * A RelativeLayout that hosts either a banner or a medium-rectangle ad. showAd asks the AdManager
 * for its banner and passes this view to BannerAd.show as the place to display it. attachAd
 * replaces any existing child and wraps the ad in an inflated layout when useMRec is set. The
 * disabled flag overrides every visibility change, forcing GONE.
 */
package com.quatera.lib

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.ads.AdManager
import controllers.BannerAd
import instadownload.advanceddownloader.com.R
import timber.log.Timber

class DefaultBannerAdDisplayView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), AdDisplayView {
    var useMRec = false
    private var disabled = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // stay hidden until an ad is shown
        visibility = GONE
    }

    override fun attachAd(adView: View, params: ViewGroup.LayoutParams?) {
        removeAllViews()
        if (useMRec) {
            // The layout is inflated with no parent, so it carries no layout params of its own; rp
            // supplies them when it is added below.
            val layout: ViewGroup = LayoutInflater.from(getContext()).inflate(R.layout.layout_default_mrec, null) as ViewGroup
            // The caller's params size the ad when they are given, and any missing dimension falls
            // back to wrap content.
            val bannerParams = LinearLayout.LayoutParams(params?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT, params?.height
                    ?: ViewGroup.LayoutParams.WRAP_CONTENT)
            bannerParams.gravity = Gravity.CENTER_HORIZONTAL
            layout.addView(adView, bannerParams)
            val rp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rp.addRule(CENTER_HORIZONTAL)
            addView(layout, rp)
        } else {
            // Without params, a plain banner spans the full width and wraps its height.
            val banner = RelativeLayout.LayoutParams(params?.width ?: ViewGroup.LayoutParams.MATCH_PARENT, params?.height
                    ?: ViewGroup.LayoutParams.WRAP_CONTENT)
            banner.addRule(CENTER_HORIZONTAL)
            addView(adView, banner)
        }
    }

    fun showAd(adManager: AdManager) {
        setAdVisible(true)
        // The view is made visible before this check, so it stays visible even when canShow
        // refuses or ads are disabled.
        if (adManager.canShow(true)) {
            val banner = adManager.getBannerRef().get() as BannerAd
            val adSettings = banner.adSettings
            if (adSettings.isAdEnabled()) {
                val startTime = System.currentTimeMillis()
                // Any exception from provider creation or show is logged and swallowed, so showAd
                // never throws.
                try {
                    banner.show(banner.assetProvider.createProvider(adSettings), this, useMRec)
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }
        }
    }

    fun setOnDestroyListener(listener: AdDisplayView.DestroyListener) {}

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    override fun setVisibility(visibility: Int) {
        // While disabled, every request, including those from setAdVisible and onFinishInflate,
        // becomes GONE. Clearing disabled does not restore an earlier requested visibility.
        super.setVisibility(if (disabled) GONE else visibility)
    }

    val adContainer: ViewGroup
        get() = this

    override fun setAdVisible(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }
}
