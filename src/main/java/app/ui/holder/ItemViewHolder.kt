package app.ui.holder

import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import com.stfalcon.imageviewer.common.pager.RecyclingPagerAdapter
import com.stfalcon.imageviewer.loader.ImageLoader
import instadownload.advanceddownloader.com.R

/**
 * Binds a position and item to an ItemView, either the row root itself or its R.id.container
 * child.
 */
open class ItemViewHolder<T>(itemView: View) : RecyclingPagerAdapter.ViewHolder(itemView) {

    val view: PhotoView = if (itemView is PhotoView) {
        itemView
    } else {
        itemView.findViewById(R.id.container)
    }

    var listener: ImageLoader<T>? = null

    open fun bind(position: Int, item: T) {
        // Position is stored before the listener runs; with no listener, binding only records the
        // position.
        this.position = position
        this.listener?.loadImage(view, item)
    }

    open fun setHighlighted(highlighted: Boolean) {}

    open fun onRecycled() {}

}
