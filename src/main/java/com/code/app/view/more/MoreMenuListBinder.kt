package com.code.app.view.more

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.binding.MoreItemBindingBase
import app.list.BindingViewHolder
import app.list.DataBindingAdapter
import instadownload.advanceddownloader.com.R
import recycler.ItemViewHolder

/**
 * Binds MoreMenuItem rows to list_item_more and passes null for the remaining adapter arguments.
 */
class MoreMenuListBinder (
    view: RecyclerView,
    model: MoreMenuViewModel,
    lifecycleOwner: LifecycleOwner
) : DataBindingAdapter<MoreMenuItem, MoreItemBindingBase>(
    view,
    R.layout.list_item_more,
    model,
    lifecycleOwner,
    null,
    null, null
) {

    /**
     * Picks the row type of each item; rows of a type other than the plain one (the apps row)
     * use the layout registered for their type.
     */
    var menuAdapter: MoreMenuAdapter? = null

    override fun getItemType(position: Int): Int {
        val item = getItem(position) ?: return 0
        return menuAdapter?.getItemType(item) ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val layout = if (viewType > 0) menuAdapter?.getLayoutId(viewType) ?: 0 else 0
        if (layout == 0) {
            return super.onCreateViewHolder(parent, viewType)
        }
        // The apps row holds its own list of apps, so the row itself takes no clicks.
        return BindingViewHolder<MoreItemBindingBase>(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }
}
