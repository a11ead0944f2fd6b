package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.download.DownloadListView
import listeners.DownloadListener
import java.io.Serializable

/**
 * Connection lifecycle, plus setters for summary, update and event callbacks; listener setters
 * also accept null.
 */
interface DownloadController {
    fun connect()
    fun disconnect()
    fun destroy()

    fun setSummaryCallback(summaryCallback: (summary: DownloadSummary) -> Unit)

    /**
     * Both arguments are nullable, so the callback must cope with a missing update or item.
     */
    fun setUpdateCallback(updateCallback: (downloadUpdate: DownloadUpdate?, downloadItem: DownloadUpdate?) -> Unit)

    fun setUpdateObserver(updateObserver: (downloadUpdate: DownloadUpdate, reason: Serializable) -> Unit)

    // Download Callbacks
    fun setDownloadListener(downloadListener: DownloadEventListener?)

    fun setRequestListener(requestListener: DownloadListener?)

    fun setFetchListener(fetchListener: FetchEventListener?)

    fun setStatusListener(statusListener: DownloadListView.FileInfoLoadedCallback?)
}
