/*
 * Declares download manager operations beyond those inherited from DownloadCommands: observing
 * per-notification updates and the overall summary, paged and filtered queries, renaming, adding a
 * download under a new name, and computing a DownloadSummary from an optional list. Every
 * operation except summarize reports through a callback.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder

interface DownloadManagerApi : DownloadCommands {

    fun observeUpdates(notificationId: Int, observer: (DownloadUpdate) -> Unit)
    fun observeSummary(observer: (DownloadSummary) -> Unit)

    fun queryDownloads(
        offset: Int, limit: Int,
        sortOrder: SortOrder, filter: DownloadStatus,
        flags: Int, callback: (IntRange, List<DownloadUpdate>) -> Unit
    )

    fun renameFile(
        oldName: String,
        newName: String,
        callback: (Boolean, DownloadUpdate?, Throwable?) -> Unit
    )

    fun addDownload(downloadId: Int, newName: String, callback: (DownloadUpdate, DownloadUpdate?) -> Unit)
    fun summarize(downloads: List<DownloadUpdate>?): DownloadSummary
}
