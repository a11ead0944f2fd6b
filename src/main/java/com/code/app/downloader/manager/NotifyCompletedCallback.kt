package com.code.app.downloader.manager

import core.ResultCallback
import notification.Notifications
import we.DownloadItem

class NotifyCompletedCallback(
    private val owner: DefaultController,
    private val downloadId: Int
) : ResultCallback<DownloadItem> {

    override fun onResult(it: DownloadItem) {
        // The download id is also the notification id.
        Notifications(owner.context).cancel(downloadId)
    }
}
