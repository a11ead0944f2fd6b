/*
 * Handles the failure of a fetch2 action for one download. It logs the throwable, tells the caller
 * the action failed by passing the original update with a null second value, then marks the
 * manager's current record for the id as errored.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.tonyodev.fetch2core.Func
import timber.log.Timber
import com.tonyodev.fetch2.Error as DownloadError

internal class DownloadErrorCallback(
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate,
    private val owner: TotalDownloadManager,
    private val downloadId: Int
) : Func<DownloadError> {

    override fun call(error: DownloadError) {
        Timber.d(error.throwable)
        callback(downloadUpdate, null)
        // If the manager no longer knows the id, only the callback runs and no ERROR status is
        // dispatched.
        owner.findUpdate(downloadId)?.let { update ->
            update.error = error.throwable
            owner.dispatchStatus(DownloadStatus.ERROR, update)
        }
    }
}
