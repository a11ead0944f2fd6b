/*
 * Runs after a download list refresh and looks up the download's current update. It passes the old
 * path, and the current file path when present, to the media scanner. It then calls the callback
 * with the update given at construction and the refreshed one, which is null if the download is no
 * longer found.
 */
package com.code.app.downloader.manager

import android.media.MediaScannerConnection
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import util.MediaScanListener

internal class ScanAndNotifyCallback(
    private val downloadId: Int,
    private val manager: TotalDownloadManager,
    private val downloadUpdate: DownloadUpdate,
    private val oldFile: String?,
    private val callback: Function2<DownloadUpdate, DownloadUpdate?, Unit>
) : Function2<List<DownloadUpdate>, DownloadSummary, Unit> {

    override fun invoke(updates: List<DownloadUpdate>, summary: DownloadSummary) {
        val update = downloadId.let { id -> manager.findUpdate(id) }
        oldFile?.also {
            MediaScannerConnection.scanFile(
                manager.context,
                arrayOf<String>(it), null,
                MediaScanListener()
            )
        }
        update?.also {
            val newFile = it.downloadFile
            if (newFile != null) MediaScannerConnection.scanFile(
                manager.context,
                arrayOf(newFile), null,
                MediaScanListener()
            )
        }

        callback(downloadUpdate, update)
    }
}
