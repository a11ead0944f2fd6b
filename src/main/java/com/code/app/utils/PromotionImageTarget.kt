/*
 * Receives a promotion's header image from Glide and hands it on to
 * PromotionManager.loadIconAndShow. A failed load passes null instead, so the icon step and the
 * dialog still follow, only without a header image.
 */
package com.code.app.utils

import android.app.Activity
import android.graphics.drawable.Drawable
import com.code.domain.app.model.Promotion
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class PromotionImageTarget(
    private val owner: PromotionManager,
    private val activity: Activity,
    private val promotion: Promotion
) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        owner.loadIconAndShow(activity, promotion, resource as Drawable)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        owner.loadIconAndShow(activity, promotion, null)
    }

    /** Nothing is kept of the image once the dialog has it. */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
