/*
 * Reports through the callback whether every entry in the manager's download queue is COMPLETED,
 * ignoring the updates and summary it is handed.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

class CompletionCheckCallback(
    private val callback: (Boolean) -> Unit,
    private val manager: TotalDownloadManager
) : (List<DownloadUpdate>, DownloadSummary) -> Unit {

    override fun invoke(updates: List<DownloadUpdate>, summary: DownloadSummary) {
        // An empty queue reports true, because all is true on an empty collection.
        callback(manager.downloadQueue.all { it.status == DownloadStatus.COMPLETED })
    }
}
