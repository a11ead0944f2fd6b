/*
 * Completion handler taking an optional error: with none it cancels the notification whose id is
 * the download id, otherwise it reports ERROR for the download through the manager.
 */
package com.code.app.downloader.manager

import androidx.core.app.NotificationManagerCompat
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate

class CompletionCallback(
    private val downloadId: Int,
    private val manager: TotalDownloadManager,
    private val downloadUpdate: DownloadUpdate,
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        if (error === null) {
            NotificationManagerCompat.from(manager.context).cancel(downloadId)
        } else {
            manager.dispatchStatus(DownloadStatus.ERROR, downloadUpdate)
        }
    }
}
