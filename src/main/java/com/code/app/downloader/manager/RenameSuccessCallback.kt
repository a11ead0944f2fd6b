package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import core.ResultCallback
import we.DownloadItem

internal class RenameSuccessCallback(
    private val fileName: String,
    private val newFile: String,
    private val owner: DefaultController,
    private val oldFile: String,
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate,
    private val downloadId: Int
) : ResultCallback<DownloadItem> {

    /**
     * Writes the new title and folder path into the request extras and saves them with
     * replaceExtras. On success the list reloads and the media scan runs; on failure an error is
     * reported.
     */
    override fun onResult(newDownload: DownloadItem) {
        val request = newDownload.request
        val extras = request.extras.toMutable()
        extras.putString("data_title", fileName)
        extras.putString("data_file_folder_path", newFile)
        request.applyExtras(extras)
        owner.fetch.replaceExtras(
            newDownload.id,
            extras,
            ReloadAfterRenameCallback(
                owner,
                newDownload,
                oldFile,
                callback,
                downloadUpdate
            ),
            DownloadErrorCallback(callback, downloadUpdate, owner, downloadId)
        )
    }
}
