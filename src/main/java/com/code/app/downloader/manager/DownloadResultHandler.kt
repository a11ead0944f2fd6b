/*
 * Handles the result of a request for a download's headers. When headers arrive, it derives the
 * remote file name and content type through TotalDownloadManager and submits a
 * SubmitDownloadAction in the manager's coroutine scope. When they are null, it stores the error
 * on the shared DownloadUpdate, dispatches an ERROR status and logs it. The content length is
 * ignored.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import kotlinx.coroutines.launch
import timber.log.Timber

class DownloadResultHandler(
    private val manager: TotalDownloadManager,
    private val downloadUpdate: DownloadUpdate,
    private val downloadData: DownloadData
) : (Map<String, List<String>>?, Long, Throwable?) -> Unit {

    override fun invoke(headers: Map<String, List<String>>?, contentLength: Long, error: Throwable?) {
        if (headers != null) {
            val fileName = TotalDownloadManager.getFileName(manager, downloadData.downloadUrl, headers)
            val contentType = TotalDownloadManager.getContentType(manager, headers)
            // The launch lets invoke return right away, so the submit runs later on the manager's
            // scope and not inside the caller's callback.
            manager.scope.launch {
                SubmitDownloadAction(
                    manager = manager,
                    downloadData = downloadData,
                    remoteFileName = fileName,
                    downloadUpdate = downloadUpdate,
                    remoteMimeType = contentType
                ).submit()
            }
        } else {
            downloadUpdate.error = error
            manager.dispatchStatus(DownloadStatus.ERROR, downloadUpdate)
            Timber.e(error)
        }
    }

}
