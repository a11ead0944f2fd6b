/*
 * Resolves the child views of one inflated ad layout by id, once, so later binds reuse them. A
 * field is null when the layout has no view with that id. recycle clears images, media children
 * and the ad-choices container so a cached layout holds no stale ad content.
 */
package app.ads4

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import instadownload.advanceddownloader.com.R
import timber.log.Timber

/**
 * Holds the pre-loaded views of a native ad layout.
 */
class NativeAdViews (
    val root: View,
    ctaBtn: Button?
) {

    val nativeAdLayout = root.findViewById<View>(R.id.nativeAdLayout)
    val thumbView = root.findViewById<View>(R.id.ivAdThumb)
    val titleView = root.findViewById<TextView>(R.id.tvAdTitle)
    val descriptionView = root.findViewById<TextView>(R.id.tvAdDescription)
    val socialContextView = root.findViewById<TextView>(R.id.tvSocialContext)
    val adChoicesContainer = root.findViewById<ViewGroup>(R.id.adChoiceContainer)

    init {
        // Looked up but not kept
        val adChoiceImage = root.findViewById<ImageView>(R.id.adChoiceImage)
    }

    val mediaView = root.findViewById<View>(R.id.adMediaView)

    /**
     * With an external button, the layout's own btnCTA is hidden and the external one is used.
     * Otherwise the layout's btnCTA, or null, is used.
     */
    val ctaButton: Button? = if (ctaBtn != null) {
        root.findViewById<Button>(R.id.btnCTA)?.apply {
            visibility = View.GONE
        }
        ctaBtn
    } else {
        root.findViewById(R.id.btnCTA)
    }

    init {
        val clickableViews = mutableListOf<View>().apply {
            if (ctaButton != null) {
                add(ctaButton)
            }

            if (titleView != null) {
                add(titleView)
            }
        }
        val viewsToClick = ArrayList<View>()
        viewsToClick.addAll(clickableViews)
    }

    /**
     * Called for each cached layout when the container is detached. Errors are only logged.
     */
    fun recycle() {
        try {
            // Clear some stuff
            val iconView = thumbView
            if (iconView is ImageView) {
                iconView.setImageDrawable(null)
            }

            val mdView = mediaView
            if (mdView is ImageView) {
                mdView.setImageDrawable(null)
            } else if (mdView is ViewGroup) {
                mdView.removeAllViews()
            }
            adChoicesContainer?.removeAllViews()
        } catch (t: Throwable) {
            Timber.d(t)
        }
    }

}
