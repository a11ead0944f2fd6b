package com.code.app.utils

import android.app.Activity
import android.graphics.drawable.Drawable
import com.code.domain.app.model.Promotion
import target.ImageLoadTarget
import transition.ImageTransition

class PromotionImageTarget(
    private val owner: PromotionManager,
    private val activity: Activity,
    private val promotion: Promotion
) : ImageLoadTarget() {
    /**
     * Assumes the loader delivers a Drawable. Any other result type throws ClassCastException.
     */
    override fun onImageReady(resource: Any?, transition: ImageTransition?) {
        owner.loadIconAndShow(activity, promotion, resource as Drawable)
    }

    /**
     * A failed header load still shows the promotion, just without a header image.
     */
    override fun onImageUnavailable(errorDrawable: Drawable?) {
        owner.loadIconAndShow(activity, promotion, null)
    }
}
