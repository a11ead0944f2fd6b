/*
 * Adapts UsageItem rows to the list_item_usage layout through IconTextBaseBinding. It passes the
 * recycler view, view model and lifecycle owner to DataBindingAdapter, with its last three
 * arguments null.
 */
package app.model

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import app.binding.IconTextBaseBinding
import app.list.DataBindingAdapter

import com.code.app.view.download.usage.UsageListViewModel

import instadownload.advanceddownloader.com.R

class UsageListAdapter(
    recyclerView: RecyclerView,
    model: UsageListViewModel,
    fragmentManager: LifecycleOwner
) : DataBindingAdapter<UsageItem, IconTextBaseBinding>(
    recyclerView, R.layout.list_item_usage,
    model, fragmentManager, null, null, null
)
