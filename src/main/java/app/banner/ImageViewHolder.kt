/*
 * Shows one image banner. bind loads the item's URL into the ImageView with Glide, choosing crop
 * or fit scaling and optional rounded corners, cross-fades the image in and sets a tap listener.
 * setPrimary raises or lowers the image by elevation, and recycle drops the view reference. The
 * nested factory inflates the image layout for the adapter.
 */
package app.banner

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import bannerapi.BannerHolderFactory
import bannermodel.BannerItem
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import instadownload.advanceddownloader.com.R
import timber.log.Timber

class ImageViewHolder(view: View?) : BannerViewHolder<BannerItem?>(view) {
    @JvmField
    var primary = false

    /**
     * This is null when the inflated view is not an ImageView; bind and setPrimary then do
     * nothing.
     */
    @JvmField
    var imageView: ImageView? = view as? ImageView

    override fun bind(position: Int, item: Any?) {
        // The cast sits outside the try, so a non-BannerItem throws to the caller instead of being
        // logged.
        val imageItem = item as BannerItem
        try {
            if (imageView != null) {
                var builder: RequestBuilder<Drawable> = Glide
                    .with(imageView!!)
                    .load(imageItem.url)
                val cornerRadius = imageItem.cornerRadius
                // With a radius, scaling and rounding go into one MultiTransformation applied in
                // order. For example, scaleType 1 with radius 16 crops to fill and then rounds the
                // corners by 16.
                if (cornerRadius != null) {
                    val transformations = arrayOf(
                        if (imageItem.scaleType == 1) CenterCrop() else CenterInside(),
                        RoundedCorners(cornerRadius)
                    )
                    builder = builder.transform(
                        MultiTransformation<Bitmap>(
                            *transformations
                        )
                    )
                } else if (imageItem.scaleType == 1) {
                    builder = builder.apply(
                        RequestOptions().centerCrop()
                    )
                } else {
                    builder = builder.apply(
                        RequestOptions().centerInside()
                    )
                }
                builder.transition(DrawableTransitionOptions.withCrossFade()).into(imageView!!)
                imageView!!.setOnClickListener(ImageClickListener(this, position, imageItem, imageView!!))
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    override fun recycle() {
        imageView = null
    }

    override fun setPrimary(primary: Boolean) {
        // Repeated calls are skipped, so elevation changes only when the flag flips.
        if (this.primary == primary) {
            return
        }
        this.primary = primary
        // The current page is raised above its neighbours.
        if (imageView != null) {
            ViewCompat.setElevation(
                imageView!!,
                (if (primary) 10 else 0).toFloat()
            )
        }
    }

    /**
     * The layout is inflated without attaching it, because the adapter adds the view itself.
     */
    class ImageHolderFactory : BannerHolderFactory<BannerItem?> {
        override fun create(inflater: LayoutInflater, container: ViewGroup): BannerViewHolder<BannerItem?> {
            val view = inflater.inflate(
                R.layout.list_item_promotion_banner_image,
                container,
                false
            )
            return ImageViewHolder(view)
        }
    }
}
