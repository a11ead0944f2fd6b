/*
 * A client-side contract: callers open and close the link, send DownloadCommand values through
 * execute, and receive results through callbacks that each setter replaces.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import app.downloader.client.DownloadCommand
import com.code.app.downloader.model.FileInfo
import java.io.Serializable

/**
 * Connection lifecycle, the command entry (execute), plus setters for summary, update and event
 * callbacks.
 */
interface DownloadController {
    fun connect()
    fun disconnect()
    fun destroy()

    /**
     * Only this setter accepts null, which clears the summary callback.
     */
    fun setSummaryCallback(summaryCallback: ((summary: DownloadSummary) -> Unit)?)

    /**
     * Both arguments are nullable DownloadUpdate values, so the receiver must handle either one
     * being absent.
     */
    fun setUpdateCallback(updateCallback: (downloadUpdate: DownloadUpdate?, downloadItem: DownloadUpdate?) -> Unit)

    fun setUpdateObserver(updateObserver: (downloadUpdate: DownloadUpdate, reason: Serializable?) -> Unit)

    // Download Callbacks
    fun setDownloadListener(downloadListener: (connected: Boolean) -> Unit)

    fun execute(command: DownloadCommand)

    /**
     * Fetch results arrive in pages, with the page's items, its index, the total and a summary
     * that may be null.
     */
    fun setFetchListener(fetchListener: (page: List<DownloadUpdate>, pageIndex: Int, total: Int, summary: DownloadSummary?) -> Unit)

    /**
     * The file info may be null.
     */
    fun setStatusListener(statusListener: (fileInfo: FileInfo?) -> Unit)
}
