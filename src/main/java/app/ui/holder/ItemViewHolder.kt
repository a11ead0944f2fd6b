package app.ui.holder

import android.view.View
import android.widget.ImageView
import com.stfalcon.imageviewer.loader.ImageLoader
import instadownload.advanceddownloader.com.R

/**
 * Binds a position and item to an ItemView, either the row root itself or its R.id.container
 * child.
 */
/**
 * A page holder of the image viewer (the library's pager holder): the page view and its position.
 */
open class ItemViewHolder(val itemView: View) {

    val view: ImageView = if (itemView is ImageView) {
        itemView
    } else {
        itemView.findViewById(R.id.container)
    }

    var listener: ImageLoader<Any?>? = null

    var position: Int = -1

    open fun bind(position: Int, item: Any?) {
        // Position is stored before the listener runs; with no listener, binding only records the
        // position.
        this.position = position
        this.listener?.loadImage(view, item)
    }

    open fun setHighlighted(highlighted: Boolean) {}

    open fun onRecycled() {}

}
