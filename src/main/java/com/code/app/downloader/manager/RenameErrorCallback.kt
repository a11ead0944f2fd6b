/*
 * Handles a failed rename. It logs the error, reports failure to the caller with a null second
 * value, and marks the manager's record for the id as errored.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.tonyodev.fetch2core.Func
import timber.log.Timber
import com.tonyodev.fetch2.Error as DownloadError
import java.io.File

internal class RenameErrorCallback(
    private val downloadId: Int,
    private val owner: TotalDownloadManager,
    private val downloadUpdate: DownloadUpdate,
    private val newFile: String,
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit
) : Func<DownloadError> {

    override fun call(error: DownloadError) {
        Timber.d(error.throwable)
        callback(downloadUpdate, null)
        owner.findUpdate(downloadId)?.let {
            // The message names only the last path segment of the target. For example, a newFile
            // of /x/y/a.mp4 gives "Could not rename file to a.mp4", with the library throwable
            // kept as the cause.
            it.error =
                Exception("Could not rename file to ${File(newFile).name}", error.throwable)
            owner.dispatchStatus(DownloadStatus.ERROR, it)
        }
    }
}
