/*
 * Carries every paging, sorting and filter argument of one list request until the download library
 * delivers its stored downloads through call. Each delivery is passed to the manager's
 * loadDownloadList together with the HLS downloads fixed at construction. The queue is then
 * rebuilt and the chosen page and summary go to the callback.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2core.Func
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Receives the stored downloads and loads the filtered, sorted page on the main dispatcher.
class DownloadListConsumer(
    private val manager: TotalDownloadManager,
    private val showSummary: Boolean,
    private val sort: SortOrder,
    private val page: Int,
    private val pageSize: Int,
    private val callback: Function2<List<DownloadUpdate>, DownloadSummary, Unit>?,
    private val hlsDownloads: List<DownloadUpdate>,
    private val filterByStatus: DownloadStatus,
    private val filterByType: Int
) : Func<List<Download>> {

    override fun call(downloads: List<Download>) {
        // Launching lets call return at once; loadDownloadList switches to IO only for the
        // rebuild, so the callback runs on the main dispatcher.
        manager.scope.launch(Dispatchers.Main) {
            manager.loadDownloadList(showSummary, sort, page, pageSize,
                callback, downloads, hlsDownloads, filterByStatus, filterByType)
        }
    }
}
