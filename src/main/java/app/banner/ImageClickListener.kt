/*
 * Relays a tap on a banner image to the holder's click listener, read at tap time, with the bound
 * position, item and image view; it does nothing when that listener is null.
 */
package app.banner

import android.view.View
import android.widget.ImageView
import bannermodel.BannerItem

class ImageClickListener(
    @JvmField val holder: ImageViewHolder,
    @JvmField val position: Int,
    @JvmField val item: BannerItem,
    @JvmField val imageView: ImageView
) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickListener = holder.clickListener
        if (clickListener != null) {
            clickListener.onItemClick(this.position, this.item, this.imageView)
        }
    }
}
