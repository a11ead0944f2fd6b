/*
 * Wraps a ViewGroup as a NativeAdView2. bind inflates each layout resource once, caches its
 * NativeAdViews in a SparseArray keyed by the resource id, swaps that layout into the container
 * and makes it the current ad. Every view getter then reads from the current ad and returns null
 * before the first bind. destroy only raises hideRequested, which setVisible obeys and the next
 * bind clears. On window detach, the attach listener registered in init empties the container,
 * recycles the cached layouts and hides them.
 */
package app.ads4

import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.ads.AdAssetInfo
import app.ads.NativeAdView2
import timber.log.Timber

class NativeAdContainer(val containerView: ViewGroup) : NativeAdView2 {
    val inflater: LayoutInflater = LayoutInflater.from(containerView.context.applicationContext)
    /**
     * Keyed by layout resource id. Binding layout A, then B, then A again reuses the views first
     * inflated for A instead of inflating it twice.
     */
    val viewCache = SparseArray<NativeAdViews>()
    /**
     * Null until the first bind. Getters and setIcon return null or do nothing until then.
     */
    var currentAd: NativeAdViews? = null
    val ctaButton: Button? = null

    var isLoaded = false
    /**
     * Set by destroy and cleared by bind. While it is set, setVisible keeps the call-to-action
     * button gone.
     */
    var hideRequested = false

    init {
        // If container window is detached, we'll need to do some cleaning up
        containerView.addOnAttachStateChangeListener(AdContainerAttachListener(this))
    }

    override fun getContainer(): ViewGroup? {
        return currentAd?.adChoicesContainer
    }

    /**
     * Only flags the hide request. The bound layout stays attached and cached.
     */
    override fun destroy() {
        hideRequested = true
    }

    override fun getIconView(): View? {
        return currentAd?.thumbView
    }

    /**
     * Replaces every child, including the bound ad layout, with adView. currentAd still points at
     * the earlier layout's views.
     */
    override fun setCallToAction(adView: View) {
        containerView.removeAllViews()
        containerView.addView(adView)
    }

    override fun setVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden container takes no layout space.
        val newVisibility = if (visible) View.VISIBLE else View.GONE
        if (newVisibility != containerView.visibility) {
            containerView.visibility = newVisibility
        }

        if (hideRequested) {
            ctaButton?.visibility = View.GONE
        } else if (ctaButton != null && ctaButton.visibility != newVisibility) {
            ctaButton.visibility = newVisibility
        }
    }

    override fun getAdContainer(): ViewGroup {
        return containerView
    }

    override fun bind(
        adID: AdAssetInfo,
        layoutRes: Int
    ) {
        val containerView = containerView

        // A failure here is logged and the bind still goes on.
        try {
            containerView.removeAllViews()
        } catch (t: Throwable) {
            Timber.d(t)
        }

        var views = viewCache[layoutRes, null]
        if (views == null) {
            // Inflated without attaching, because the root is added to the container explicitly
            // below.
            val preloadedView = inflater.inflate(layoutRes, containerView, false)
            preloadedView.setTag(layoutRes)

            views = NativeAdViews(preloadedView, ctaButton)
            viewCache.put(layoutRes, views)
        }

        // On a cache hit, the same root is added again after removeAllViews has detached it from
        // the container.
        containerView.addView(views.root)
        currentAd = views

        // A container that was destroyed becomes usable again once something is bound.
        hideRequested = false
    }

    override fun getMediaView(): View? {
       return currentAd?.mediaView
    }

    override fun isBound(): Boolean {
        return isLoaded
    }

    override fun getCallToActionButton(): Button? {
        return currentAd?.ctaButton
    }

    override fun getHeadlineView(): TextView? {
        return currentAd?.titleView
    }

    /**
     * The body is the whole nativeAdLayout view, not a text view.
     */
    override fun getBodyView(): View? {
        return currentAd?.nativeAdLayout
    }

    override fun getAdvertiserView(): TextView? {
       return currentAd?.socialContextView
    }

    /**
     * The price slot is served by the description text view.
     */
    override fun getPriceView(): TextView? {
       return currentAd?.descriptionView
    }

    /**
     * Does nothing when no ad is bound or when the thumb view is not an ImageView.
     */
    override fun setIcon(drawable: Drawable) {
        val iconView = currentAd?.thumbView
        if (iconView is ImageView) {
            iconView.setImageDrawable(drawable)
        }
    }
}
