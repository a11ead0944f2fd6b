/*
 * Turns a list-and-summary result into one item: it ignores the passed list, looks the stored id
 * up through the owner's findUpdate, and passes on that record, which may be null.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

internal class DownloadByIdCallback(
    private val callback: (DownloadUpdate?) -> Unit,
    private val owner: TotalDownloadManager,
    private val downloadId: Int
) : (List<DownloadUpdate>, DownloadSummary) -> Unit {

    override fun invoke(updates: List<DownloadUpdate>, summary: DownloadSummary) {
        callback(owner.findUpdate(downloadId))
    }
}
