/*
 * Handles the step after a rename's extras have been replaced. It calls the owner's fetchFiltered
 * with false, 0 and Int.MAX_VALUE, and passes the result to a MediaScanCallback that carries the
 * rename details.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import com.tonyodev.fetch2.Download as DownloadItem
import com.tonyodev.fetch2core.Func

internal class ReloadAfterRenameCallback(
    private val owner: TotalDownloadManager,
    private val newDownload: DownloadItem,
    private val oldFile: String,
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate
) : Func<DownloadItem> {

    /**
     * The Download given here is ignored, and the newDownload captured at construction is used
     * instead.
     */
    override fun call(it: DownloadItem) {
        owner.fetchFiltered(
            false,
            0,
            Int.MAX_VALUE,
            callback = MediaScanCallback(
                owner,
                newDownload,
                oldFile,
                callback,
                downloadUpdate
            )
        )
    }
}
