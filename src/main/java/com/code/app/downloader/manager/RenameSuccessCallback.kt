/*
 * Handles a successful rename. It writes the new title and path into the download's extras and
 * sends them to fetch2 with replaceExtras. On success it continues with ReloadAfterRenameCallback,
 * and on failure with DownloadErrorCallback.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import com.tonyodev.fetch2.Download as DownloadItem
import com.tonyodev.fetch2core.Func

internal class RenameSuccessCallback(
    private val fileName: String,
    private val newFile: String,
    private val owner: TotalDownloadManager,
    private val oldFile: String,
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate,
    private val downloadId: Int
) : Func<DownloadItem> {

    override fun call(newDownload: DownloadItem) {
        val request = newDownload.request
        // The extras are copied into a mutable form, edited, and set back on the local request.
        // The replaceExtras call below is what passes them to fetch2.
        val extras = request.extras.toMutableExtras()
        extras.putString("data_title", fileName)
        extras.putString("data_file_folder_path", newFile)
        request.extras = extras
        // A failure here goes through DownloadErrorCallback, so the record gets the raw throwable
        // rather than a rename message.
        owner.getFetch().replaceExtras(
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
