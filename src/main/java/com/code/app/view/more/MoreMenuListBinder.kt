package com.code.app.view.more

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.binding.MoreItemBindingBase
import app.list.DataBindingAdapter
import instadownload.advanceddownloader.com.R

/**
 * Binds MoreMenuItem rows to list_item_more and passes null for the remaining adapter arguments.
 */
class MoreMenuListBinder (
    view: RecyclerView?,
    model: MoreMenuViewModel?,
    lifecycleOwner: LifecycleOwner
) : DataBindingAdapter<MoreMenuItem, MoreItemBindingBase>(
    view,
    R.layout.list_item_more,
    model,
    lifecycleOwner,
    null,
    null, null
)
