package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

/**
 * Callback that refreshes the notification once a download list has been loaded.
 */
class SummaryRefreshCallback(
    private val manager: TotalDownloadManager
) : Function2<List<DownloadUpdate>, DownloadSummary, Unit> {

    /**
     * Both the page and the summary are ignored, and only the notification is refreshed.
     */
    override fun invoke(downloads: List<DownloadUpdate>, summary: DownloadSummary) {
        TotalDownloadManager.updateNotification(manager)
    }
}
