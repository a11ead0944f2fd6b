/*
 * When a fetch2 action succeeds, dismisses the notification whose id equals the download id,
 * ignoring the returned download.
 */
package com.code.app.downloader.manager

import androidx.core.app.NotificationManagerCompat
import com.tonyodev.fetch2.Download as DownloadItem
import com.tonyodev.fetch2core.Func

class NotifyCompletedCallback(
    private val owner: TotalDownloadManager,
    private val downloadId: Int
) : Func<DownloadItem> {

    override fun call(it: DownloadItem) {
        NotificationManagerCompat.from(owner.context).cancel(downloadId)
    }
}
