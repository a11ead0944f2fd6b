package com.code.app.view.download

import android.view.View
import com.code.app.downloader.model.DownloadStatus
import recycler.BaseRecyclerAdapter

/**
 * A tap on a download row: in selection mode it picks or drops the row; otherwise a completed
 * download opens in the image viewer.
 */
class DownloadRowClickListener(private val fragment: DownloadListFragment) : BaseRecyclerAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View, position: Int) {
        if (fragment.mActionMode != null) {
            fragment.toggleSelection(position)
            return
        }
        val item = adapter.getItem(position) as DownloadItem? ?: return
        if (item.update.status == DownloadStatus.COMPLETED) {
            fragment.showImageViewer(position, view)
        }
    }
}
