/*
 * Runs after the list is refreshed following a rename. It asks the media scanner to scan both the
 * download's current file and its old path, then hands the caller the original update and the
 * fresh record.
 */
package com.code.app.downloader.manager

import android.media.MediaScannerConnection
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.tonyodev.fetch2.Download as DownloadItem
import util.MediaScanListener as MediaScannerListener

internal class MediaScanCallback(
    private val manager: TotalDownloadManager,
    private val newDownload: DownloadItem,
    private val oldFile: String,
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate
) : (List<DownloadUpdate>, DownloadSummary) -> Unit {

    override fun invoke(updates: List<DownloadUpdate>, summary: DownloadSummary) {
        // The lookup uses the new download's id. If no record is found, the new-file scan is
        // skipped and null becomes the callback's second argument.
        val update = manager.findUpdate(newDownload.id)
        update?.downloadFile?.let {
            MediaScannerConnection.scanFile(
                manager.context,
                arrayOf(it),
                null,
                MediaScannerListener()
            )
        }
        // The old path is scanned whether or not the lookup found a record.
        MediaScannerConnection.scanFile(
            manager.context,
            arrayOf(oldFile),
            null,
            MediaScannerListener()
        )
        // scanFile works asynchronously, so the callback runs without waiting for either scan to
        // finish.
        callback(downloadUpdate, update)
    }
}
