package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import core.ResultCallback
import timber.log.Timber
import we.DownloadError

internal class DownloadErrorCallback(
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate,
    private val owner: DefaultController,
    private val downloadId: Int
) : ResultCallback<DownloadError> {

    override fun onResult(error: DownloadError) {
        Timber.d(error.throwable)
        // The caller gets null as the second argument. The stored entry, if still listed, gets the
        // raw error and ERROR status.
        callback(downloadUpdate, null)
        owner.findUpdate(downloadId)?.let { update ->
            update.error = error.throwable
            owner.dispatchStatus(DownloadStatus.ERROR, update)
        }
    }
}
