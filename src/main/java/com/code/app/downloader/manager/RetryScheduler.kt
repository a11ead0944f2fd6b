/*
 * TotalDownloadManager implements it, and ServiceBinder.handleMessage calls it on the main looper,
 * mostly one method per message code. Commands return nothing. Queries hand their answers to
 * ServiceBinder's callback types, which send the replies; summarize is the only method that
 * returns its result directly.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.manager.DownloadService.ServiceBinder
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import java.util.ArrayList

/**
 * What DownloadService asks of the download engine (TotalDownloadManager): commands on one id, on
 * a list of ids or on every download, and queries whose answers come back through callbacks.
 */
interface RetryScheduler {

    fun addDownloads(downloads: ArrayList<DownloadData>)

    fun pause(downloadId: Int)

    fun resume(downloadId: Int)

    /**
     * The single-id form reached by the notification's retry button through onStartCommand.
     */
    fun retry(downloadId: Int)

    fun remove(downloadId: Int)

    fun delete(downloadId: Int)

    fun pauseDownloads(downloads: ArrayList<Int>)

    fun resumeDownloads(ids: ArrayList<Int>)

    fun retryDownloads(downloadIds: ArrayList<Int>)

    fun removeDownloads(downloadIds: ArrayList<Int>)

    fun deleteDownloads(downloadIds: ArrayList<Int>)

    fun pauseAll()

    fun resumeAll()

    fun retryAll()

    fun removeAll()

    fun deleteAll()

    fun stopAll()

    fun refresh()

    fun reloadConfig()

    /**
     * DownloadService passes the URL as the key when the client gives no separate key.
     */
    fun getFileInfo(key: String, url: String, callback: ServiceBinder.FileInfoCallback)

    fun queryDownloads(
        page: Int,
        pageSize: Int,
        sortOrder: SortOrder, filterByStatus: DownloadStatus,
        type: Int,
        listener: ServiceBinder.ListCallback,
    )

    fun observeSummary(listener: ServiceBinder.SummaryCallback)

    /**
     * DownloadService calls it with null when answering MSG_SUMMARY.
     */
    fun summarize(downloads: List<DownloadUpdate>?): DownloadSummary

    fun getDownload(id: Int, observer: ServiceBinder.DownloadCallback)

    fun renameFile(id: Int, filepath: String, callback: ServiceBinder.RenameCallback)
}
