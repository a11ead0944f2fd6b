package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.google.android.exoplayer2.e1_2
import core.ResultCallback
import events.ListenerQueue
import notification.Notifications
import we.DownloadPayload

// One class serves both a queued-download result and a player position-discontinuity event;
// the constructor used decides what the stored values hold.
internal class DownloadQueuedCallback : ResultCallback<DownloadPayload>, ListenerQueue.Event<e1_2.c_2> {
    /**
     * These hold the controller and update, or the old and new positions, depending on the
     * constructor. code is the download id or the reason.
     */
    private val first: Any?
    private val second: Any?
    private val code: Int

    constructor(downloadId: Int, owner: DefaultController, downloadUpdate: DownloadUpdate?) {
        first = owner
        second = downloadUpdate
        code = downloadId
    }

    constructor(reason: Int, oldPosition: e1_2.d_2, newPosition: e1_2.d_2) {
        code = reason
        first = oldPosition
        second = newPosition
    }

    override fun onResult(payload: DownloadPayload) {
        // These casts hold only for the download constructor; an event instance here throws
        // ClassCastException.
        val owner = first as DefaultController
        val downloadUpdate = second as DownloadUpdate?
        owner.loadDownloads(false, 0, Int.MAX_VALUE)
        downloadUpdate?.let {
            it.downloadFileExist = true
            owner.dispatchStatus(DownloadStatus.QUEUED, it)
        }
        // The download id is also the notification id cancelled here.
        Notifications(owner.context).cancel(code)
    }

    override fun invoke(listener: e1_2.c_2) {
        val oldPosition = first as e1_2.d_2
        val newPosition = second as e1_2.d_2
        // The reason is passed on its own first, then together with both positions.
        listener.D(code)
        listener.X(code, oldPosition, newPosition)
    }
}
