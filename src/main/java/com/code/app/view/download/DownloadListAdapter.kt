/*
 * A data-binding list adapter for download items. It hands the recycler view, view model,
 * lifecycle owner and the optional refresh, empty-message and snackbar views to
 * DataBindingAdapter, with list_item_download as the default layout. It changes only how each view
 * holder is set up.
 */
package com.code.app.view.download

import app.binding.DownloadItemContainerBaseBinding
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.code.app.view.custom.EmptyMessageView
import instadownload.advanceddownloader.com.R
import app.list.BindingViewHolder
import app.list.DataBindingAdapter
import app.ui.RefreshStateView
import app.ui.SnackbarController

open class DownloadListAdapter(
    recyclerView: RecyclerView,
    viewModel: DownloadListViewModel,
    lifecycleOwner: LifecycleOwner,
    callback: RefreshStateView?,
    emptyMessageView: EmptyMessageView?,
    snackbarController: SnackbarController?
) : DataBindingAdapter<DownloadItem, DownloadItemContainerBaseBinding>(
    recyclerView,
    R.layout.list_item_download,
    viewModel,
    lifecycleOwner,
    callback,
    emptyMessageView,
    snackbarController
) {
    /**
     * Marked final so subclasses keep this setup. The base class builds the holder, and then the
     * delete, download, info and repost buttons and the description text are passed to
     * addClickableIds on it.
     */
    final override fun createViewHolder(view: View): BindingViewHolder<DownloadItemContainerBaseBinding> {
        val holder = super.createViewHolder(view)
        holder.addClickableIds(
            R.id.ibDelete,
            R.id.ibDownload,
            R.id.ibInfo,
            R.id.ibRepost,
            R.id.tvDescription
        )
        return holder
    }
}
