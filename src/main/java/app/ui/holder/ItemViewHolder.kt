package app.ui.holder

import adapter.ViewHolderBase
import android.view.View
import app.ads.admob.CallbackDispatcher2
import res.R
import widget.ItemView

/**
 * Binds a position and item to an ItemView, either the row root itself or its R.id.container
 * child.
 */
open class ItemViewHolder<T>(itemView: View) : ViewHolderBase(itemView) {

    val view: ItemView = if (itemView is ItemView) {
        itemView
    } else {
        itemView.findViewById(R.id.container)
    }

    var listener: CallbackDispatcher2? = null

    open fun bind(position: Int, item: T) {
        // Position is stored before the listener runs; with no listener, binding only records the
        // position.
        this.position = position
        this.listener?.showPreviewImage(view, item)
    }

    open fun setHighlighted(highlighted: Boolean) {}

    open fun onRecycled() {}

}
