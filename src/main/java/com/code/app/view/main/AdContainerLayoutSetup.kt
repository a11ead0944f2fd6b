/*
 * Adds a bordered card frame to the given container and tries to fill it with a native exit ad
 * from the activity's ad manager, hiding the frame when no ad is shown.
 */
package com.code.app.view.main

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads4.NativeAdContainer
import com.code.app.utils.ContextUtils
import instadownload.advanceddownloader.com.R

class AdContainerLayoutSetup(private val activity: MainActivity) : Function1<ViewGroup, Unit> {
    override fun invoke(container: ViewGroup) {
        val adContainer = FrameLayout(activity)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adContainer.setPadding(
            ContextUtils.dpToPx(8),
            ContextUtils.dpToPx(8),
            ContextUtils.dpToPx(8),
            ContextUtils.dpToPx(8)
        )
        // Only the sides and bottom get an 8dp margin, while the top margin is 0.
        layoutParams.setMargins(
            ContextUtils.dpToPx(8),
            0,
            ContextUtils.dpToPx(8),
            ContextUtils.dpToPx(8)
        )
        adContainer.layoutParams = layoutParams
        adContainer.setBackgroundResource(R.drawable.bg_ad_item_card_foreground_bordered)
        // The frame is attached before the ad is requested, so the ad is shown into a view that is
        // already in the hierarchy.
        container.addView(adContainer)

        val adManager = activity.adManager.get()
        val nativeAdContainer = NativeAdContainer(adContainer)
        // Because of short-circuiting, the exit ad reference is read and showIn is called only
        // when canShow(true) allows ads.
        val hasAd =
            adManager.canShow(true) && adManager.getNativeAdExitRef().get()
                .showIn(nativeAdContainer)

        // GONE rather than INVISIBLE, so an empty frame stays attached but takes no space in the
        // container.
        adContainer.visibility = if (hasAd) View.VISIBLE else View.GONE
    }
}
