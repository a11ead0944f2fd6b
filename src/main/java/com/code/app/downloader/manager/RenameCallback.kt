/*
 * Completes a rename. On error it reports the original update with no new one, attaches a rename
 * error to the stored update and dispatches ERROR for it. On success it re-fetches every download
 * from offset 0, and ScanAndNotifyCallback then rescans the paths and reports.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import java.io.File

internal class RenameCallback(
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate,
    private val manager: TotalDownloadManager,
    private val downloadId: Int,
    private val newFile: String,
    private val oldFile: String
) : Function1<Throwable?, Unit> {

    override fun invoke(err: Throwable?) {
        err?.also {
            callback(downloadUpdate, null)
            manager.findUpdate(downloadId)?.also {
                it.error = Exception("Could not rename file to ${File(newFile).name}", err)
                manager.dispatchStatus(DownloadStatus.ERROR, it)
            }
        } ?: run {
            manager.fetchFiltered(
                false, 0, Int.MAX_VALUE, callback = ScanAndNotifyCallback(
                    downloadId, manager, downloadUpdate, oldFile, callback
                )
            )
        }
    }
}
