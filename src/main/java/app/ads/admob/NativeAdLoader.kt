/*
 * Preloads native ads and binds them into a NativeAdView2. load() asks the AdLoader for enough ads
 * to refill the queue, and the builder's listeners feed results back. show() picks a layout, takes
 * the front ad, fills whichever views the binding provides, and gives the ad to a detach listener
 * that destroys it once the container leaves the window.
 */
package app.ads.admob

import app.ads.AdAssetInfo
import app.ads.AdPlacementListener
import app.ads.AdRequest2
import app.ads.DefaultAdProvider
import app.ads.NativeAdView2
import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import instadownload.advanceddownloader.com.R
import java.util.LinkedList

/**
 * Keeps a queue of preloaded native ads, topped up toward adUnit.maxCache; each show() takes one
 * from the front.
 */
class NativeAdLoader(val context: Context, adUnit: AdRequest2) : DefaultAdProvider() {
    val adUnit: AdAssetInfo
    val adLoader: AdLoader
    /**
     * Wall-clock millis of the last loadAds call, used to space requests at least 3000 ms apart.
     */
    var lastRequestTime = 0L
    val readyAds = LinkedList<NativeAd>()

    init {
        this.adUnit = adUnit

        // A null adId throws here, so construction fails before any loader exists.
        val builder = AdLoader.Builder(context, adUnit.adId!!)
        // Loaded ads come back through NativeAdLoadedListener. It queues them into readyAds, or
        // destroys them once destroy() has run.
        builder.forNativeAd(NativeAdLoadedListener(this))
        builder.withAdListener(NativeAdListener(this))
        adLoader = builder.build()
    }

    /**
     * Destroys the shown ad when its view leaves the window; nulling the field turns any later
     * detach into a no-op.
     */
    class NativeAdDetachListener(
        var nativeAd: NativeAd?
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(adView: View) {
            adView.removeOnAttachStateChangeListener(this)
            nativeAd?.destroy()
            nativeAd = null
        }
    }

    /**
     * Set once by destroy() and never reset.
     */
    var destroyed = false
        private set

    /**
     * Destroys every queued ad before clearing the queue, so none of them is simply dropped.
     */
    override fun destroy() {
        destroyed = true
        val ads = readyAds
        val iterator = ads.iterator()
        while (iterator.hasNext()) {
            iterator.next().destroy()
        }
        ads.clear()
    }

    override fun getAdAsset(): AdAssetInfo {
        return adUnit
    }

    override fun isLoaded(): Boolean {
        return readyAds.size > 0
    }

    override fun load() {
        val loader = adLoader
        if (loader.isLoading) return

        // Refills up to maxCache. For example, maxCache 3 with 1 ready ad requests 2; a full queue
        // gives 0 or less and no request.
        val count = adUnit.maxCache - readyAds.size

        // Calls within 3000 ms of the previous request are skipped and are not queued for later.
        if (System.currentTimeMillis() - lastRequestTime >= 3000L && count > 0) {
            lastRequestTime = System.currentTimeMillis()
            loader.loadAds(AdRequest.Builder().build(), count)
        }
    }

    override fun show(container: Any, listener: AdPlacementListener?, map: Map<String, Any>?) {
        if (container !is NativeAdView2) {
            throw IllegalArgumentException("Native ad requires a NativeAdDisplay container")
        }
        // Binding runs before the queue is checked, so the layout is inflated even when no ad is
        // available and is then hidden.
        val binding = container as NativeAdView2
        // NativeAdView2's names: isBound() is the big-media flag, bind() inflates the layout,
        // getBodyView() is the NativeAdView root, getPriceView() the body text, getAdvertiserView()
        // the price/rating line, getContainer() the ad-choices view and getAdContainer() the
        // container itself.

        val isBigMedia = binding.isBound()

        // The layout depends on the position of the ad type in its enum
        val layoutId = when (adUnit.adType.ordinal) {
            // Ordinals 2 and 4 get fixed layouts; every other type picks the big-media or plain
            // banner layout from isBound().
            2 -> R.layout.layout_admob_native_ad_view
            4 -> R.layout.layout_admob_native_ad_big_view
            else -> if (isBigMedia) R.layout.layout_admob_native_banner_big_media_ad_view
            else R.layout.layout_admob_native_banner_ad_view
        }

        binding.bind(adUnit, layoutId)

        val ads = readyAds
        // poll() returns null on an empty queue instead of throwing.
        val ad = ads.poll()
        // A refill is requested when this show empties the queue, except for ordinal 4. For
        // example, one queued ad is taken, size drops to 0, and load() runs, still subject to its
        // own throttle.
        if (ads.size == 0 && adUnit.adType.ordinal != 4) {
            load()
        }
        if (ad == null) {
            binding.setVisible(false)
            return
        }

        val view = binding.getBodyView() as NativeAdView

        val mediaView = binding.getMediaView()
        if (mediaView != null) view.setMediaView(mediaView as MediaView)

        val headline = binding.getHeadlineView()
        if (headline != null) {
            headline.text = ad.headline
            view.setHeadlineView(headline)
        }
        val body = binding.getPriceView()
        if (body != null) {
            body.text = ad.body
            view.setBodyView(body)
        }
        val icon = binding.getIconView()
        if (icon != null) {
            // Without an icon the view is hidden and not registered with the NativeAdView.
            if (ad.icon == null) {
                icon.visibility = View.GONE
            } else {
                icon.visibility = View.VISIBLE
                ad.icon?.drawable?.let {
                    binding.setIcon(it)
                }
                view.setIconView(icon)
            }
        }
        val callToAction = binding.getCallToActionButton()
        if (callToAction != null) {
            callToAction.text = ad.callToAction
            view.setCallToActionView(callToAction)
        }
        val adChoice = binding.getContainer()
        if (adChoice != null) {
            view.setAdChoicesView(adChoice as AdChoicesView)
        }

        val ratingBar = binding.getAdvertiserView()
        if (ratingBar != null) {
            // Precedence: price and rating together use the combined label, then price alone, then
            // rating alone, otherwise the advertiser. For example, price "$1" with no rating shows
            // "$1".
            when {
                ad.price != null && ad.starRating != null -> {
                    ratingBar.text = context.getString(
                        R.string.price_and_rating_label,
                        ad.price,
                        ad.starRating
                    )
                }
                ad.price != null -> ratingBar.text = ad.price
                ad.starRating != null -> ratingBar.text = context.getString(
                    R.string.rating_label,
                    ad.starRating
                )
                else -> ratingBar.text = ad.advertiser
            }
            // The line is registered as the star rating view whichever text was chosen.
            view.setStarRatingView(ratingBar)
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        view.setNativeAd(ad)

        // Ties the ad's lifetime to the container, so every ad taken from the queue is destroyed
        // once the container detaches.
        binding.getAdContainer().addOnAttachStateChangeListener(NativeAdDetachListener(ad))
        binding.setVisible(true)
    }
}
