/*
 * Picks the row layout for each download item. Completed downloads get the completed layout and
 * every other status gets the regular one. Each layout id is registered as its own type key.
 */
package com.code.app.view.download

import com.code.app.downloader.model.DownloadStatus
import instadownload.advanceddownloader.com.R
import recycler.LayoutTypeAdapter

class DownloadLayoutTypeAdapter : LayoutTypeAdapter() {

    init {
        registerLayout(R.layout.list_item_download, R.layout.list_item_download)
        registerLayout(R.layout.list_item_download_completed, R.layout.list_item_download_completed)
    }

    override fun getLayoutType(item: Any): Int {
        // Items that are not DownloadItem throw ClassCastException here.
        val downloadItem = item as DownloadItem
        val download = downloadItem.update
        return when {
            download.status == DownloadStatus.COMPLETED -> R.layout.list_item_download_completed
            else -> R.layout.list_item_download
        }
    }
}
