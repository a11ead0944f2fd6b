/*
 * Fits the two-argument list-and-summary callback shape, ignores both arguments and calls
 * TotalDownloadManager.updateNotification for the manager.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

internal class ListRefreshCallback(
    private val manager: TotalDownloadManager
) : Function2<List<DownloadUpdate>, DownloadSummary, Unit> {

    override fun invoke(updates: List<DownloadUpdate>, summary: DownloadSummary) {
        TotalDownloadManager.updateNotification(manager)
    }
}
