/*
 * The two untyped slots and the int are cast back inside whichever method runs. An instance must
 * therefore be used only through the method that matches its constructor, because the other
 * method's casts throw ClassCastException.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import androidx.core.app.NotificationManagerCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.ListenerSet
import com.tonyodev.fetch2.Download as DownloadPayload
import com.tonyodev.fetch2core.Func

// One class serves both a queued-download result and a player position-discontinuity event;
// the constructor used decides what the stored values hold.
internal class DownloadQueuedCallback : Func<DownloadPayload>, ListenerSet.Event<Player.Listener> {
    private val first: Any?
    private val second: Any?
    private val code: Int

    constructor(downloadId: Int, owner: TotalDownloadManager, downloadUpdate: DownloadUpdate?) {
        first = owner
        second = downloadUpdate
        code = downloadId
    }

    constructor(reason: Int, oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo) {
        code = reason
        first = oldPosition
        second = newPosition
    }

    /**
     * Calls the owner's fetchFiltered with false, 0 and Int.MAX_VALUE, marks the update's file as
     * existing, and dispatches QUEUED. A null update skips both of those steps.
     */
    override fun call(payload: DownloadPayload) {
        val owner = first as TotalDownloadManager
        val downloadUpdate = second as DownloadUpdate?
        owner.fetchFiltered(false, 0, Int.MAX_VALUE)
        downloadUpdate?.let {
            it.isDownloadFileExist = true
            owner.dispatchStatus(DownloadStatus.QUEUED, it)
        }
        // The download id is used as the notification id, so that download's notification is
        // dismissed even when the update is null.
        NotificationManagerCompat.from(owner.context).cancel(code)
    }

    /**
     * Notifies the listener through both onPositionDiscontinuity overloads: first the reason-only
     * one, then the one with the old and new positions.
     */
    override fun invoke(listener: Player.Listener) {
        val oldPosition = first as Player.PositionInfo
        val newPosition = second as Player.PositionInfo
        listener.onPositionDiscontinuity(code)
        listener.onPositionDiscontinuity(oldPosition, newPosition, code)
    }
}
