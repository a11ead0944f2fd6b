/*
 * Adapter subclass that adds per-row state on top of the base binding. While the fragment has an
 * action mode open, rows reflect their selection and their action buttons are disabled. Otherwise
 * any leftover selection is cleared and the buttons are enabled. The description view takes clicks
 * only for rows whose download is in ERROR status.
 */
package com.code.app.view.download

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.DownloadItemContainerBaseBinding
import app.list.BindingViewHolder
import app.ui.SnackbarMessenger
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.custom.RefreshLayout
import instadownload.advanceddownloader.com.R

class DownloadListItemHolder(
    private val fragment: DownloadListFragment,
    list: RecyclerView,
    model: DownloadListViewModel,
    refreshLayout: RefreshLayout,
    emptyView: EmptyMessageView,
    messenger: SnackbarMessenger
) : DownloadListAdapter(
    list,
    model,
    fragment,
    refreshLayout,
    emptyView,
    messenger
) {
    override fun onBindItem(holder: BindingViewHolder<DownloadItemContainerBaseBinding>?, item: DownloadItem) {
        // The base binding runs first, so every state set below takes precedence over it.
        super.onBindItem(holder, item)
        if (holder == null) {
            return
        }

        val enabled: Boolean
        if (fragment.mActionMode != null) {
            enabled = false
            // A row counts as selected when its adapter position is in selectedPositions; for
            // example, with positions [2, 5], only rows 2 and 5 are marked.
            holder.itemView.isSelected = fragment.selectedPositions.indexOf(holder.adapterPosition) != -1
        } else {
            enabled = true
            if (holder.itemView.isSelected) {
                holder.itemView.isSelected = false
            }
        }

        // The three buttons always change together, so the delete button's current state stands
        // for all of them, and the views are touched only when it differs from the wanted state.
        if (holder.itemView.findViewById<View>(R.id.ibDelete).isEnabled != enabled) {
            holder.itemView.findViewById<View>(R.id.ibDelete).isEnabled = enabled
            holder.itemView.findViewById<View>(R.id.ibDownload).isEnabled = enabled
            holder.itemView.findViewById<View>(R.id.ibInfo).isEnabled = enabled
        }
        holder.itemView.findViewById<View>(R.id.tvDescription).isClickable = item.update.status == DownloadStatus.ERROR
    }
}
