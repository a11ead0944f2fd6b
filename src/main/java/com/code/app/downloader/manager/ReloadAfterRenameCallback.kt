package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import core.ResultCallback
import we.DownloadItem

internal class ReloadAfterRenameCallback(
    private val owner: DefaultController,
    private val newDownload: DownloadItem,
    private val oldFile: String,
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate
) : ResultCallback<DownloadItem> {

    override fun onResult(it: DownloadItem) {
        // Reloads with the range 0 to Int.MAX_VALUE so no entry is cut off before the media scan
        // reads the renamed one.
        owner.loadDownloads(
            false,
            0,
            Int.MAX_VALUE,
            MediaScanCallback(
                owner,
                newDownload,
                oldFile,
                callback,
                downloadUpdate
            )
        )
    }
}
