/*
 * Narrows a list-and-summary callback to one that takes only the list, dropping the summary.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

internal class DownloadListCallback(
    private val callback: (List<DownloadUpdate>) -> Unit
) : (List<DownloadUpdate>, DownloadSummary) -> Unit {

    override fun invoke(list: List<DownloadUpdate>, summary: DownloadSummary) {
        callback(list)
    }
}
