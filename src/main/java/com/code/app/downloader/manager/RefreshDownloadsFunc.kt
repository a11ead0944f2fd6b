package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.SortOrder
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2core.Func

/**
 * Receives Fetch's downloads on refresh and rebuilds the manager's whole queue from them and the
 * HLS downloads, refreshing the summary notification when notifications are on.
 */
class RefreshDownloadsFunc(private val manager: TotalDownloadManager) : Func<List<Download>> {
    override fun call(downloads: List<Download>) {
        manager.getHlsDownloader().getDownloads { hlsDownloads ->
            DownloadListConsumer(
                manager, manager.config.showNotification, SortOrder.CREATED_DESC, 0, Int.MAX_VALUE,
                null, hlsDownloads, DownloadStatus.UNKNOWN, -1
            ).call(downloads)
        }
    }
}
