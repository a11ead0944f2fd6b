/*
 * Turns HLS downloader events, keyed by download id, into status changes on the manager's queued
 * DownloadUpdate entries, in the same way as the Fetch listener. Each handler looks the entry up
 * with findUpdate, skips ids not in the queue, updates the fields the event carries, dispatches
 * the matching status and refreshes the notification. TotalDownloadManager.pause also calls these
 * handlers directly to report an HLS task's current status again. Removal and deletion end in
 * finishWithStatus and completion in onDownloadComplete.
 */
package com.code.app.downloader.manager

import android.net.Uri
import com.code.app.downloader.hls.SegmentListener
import com.code.app.downloader.manager.TotalDownloadManager.Companion.finishWithStatus
import com.code.app.downloader.manager.TotalDownloadManager.Companion.onDownloadComplete
import com.code.app.downloader.manager.TotalDownloadManager.Companion.updateNotification
import com.code.app.downloader.model.DownloadStatus
import timber.log.Timber

class HlsListener(private val manager: TotalDownloadManager) : SegmentListener {
    override fun onConnecting(downloadId: Int) {
        val download =
            manager.findUpdate(downloadId) ?: return
        // isChanged is set on connecting, starting and progress events but not on the other status
        // changes.
        download.isChanged = true
        manager.dispatchStatus(DownloadStatus.CONNECTING, download)
        updateNotification(manager)
    }

    override fun onError(error: Throwable, id: Int) {
        val baseObj = manager
        val downloadId = id

        val download =
            baseObj.findUpdate(downloadId)
        if (download != null) {
            download.error = error
            baseObj.dispatchStatus(DownloadStatus.ERROR, download)
            // Unlike the Fetch listener there is no retry threshold: every HLS error shows the
            // failure notification at once.
            NotificationHelper.showDownloadFailed(baseObj.context, baseObj.config, download)
            updateNotification(baseObj)
        }
        // Logged whether or not the id is in the queue.
        Timber.d(error)
    }

    override fun onPaused(id: Int) {
        val baseObj = manager
        val downloadId = id

        val download =
            baseObj.findUpdate(downloadId) ?: return
        baseObj.dispatchStatus(DownloadStatus.PAUSED, download)
        updateNotification(baseObj)
    }

    override fun onCancelled(download: Int) {
        val update = manager.findUpdate(download) ?: return

        manager.dispatchStatus(DownloadStatus.CANCELLED, update)
        updateNotification(manager)
    }

    override fun onRemoved(download: Int) {
        finishWithStatus(manager, download, DownloadStatus.REMOVED)
    }

    override fun onCompleted(id: Int, uri: Uri?, path: String?) {
        val baseObj = manager

        val download = baseObj.findUpdate(id) ?: return
        // TotalDownloadManager.pause calls this with null uri and path for a task already
        // COMPLETED, and the null checks keep the stored uri and file path in that case.
        if (uri != null) {
            download.uri = uri
        }

        // An empty path also leaves filePath unchanged, so the media scan in onDownloadComplete
        // uses the path stored earlier.
        if (path != null && path.isNotEmpty()) {
            download.filePath = path
        }
        onDownloadComplete(baseObj, download)
    }

    override fun onProgress(
        download: Int,
        progress: Float,
        downloadedBytesPerSecond: Long,
        downloadedBytes: Long,
        totalBytes: Long,
        etaMillis: Long,
    ) {
        val update = manager.findUpdate(download) ?: return

        update.isChanged = true
        update.speed = downloadedBytesPerSecond
        update.total = totalBytes
        update.downloaded = downloadedBytes

        // Progress comes ready-made from the HLS downloader, whereas the Fetch listener divides
        // downloaded by total bytes itself.
        update.progress = progress
        update.eta = etaMillis

        manager.dispatchStatus(
            DownloadStatus.DOWNLOADING, update
        )
        updateNotification(manager)
    }

    override fun onProcessing(download: Int) {
        val update = manager.findUpdate(download) ?: return

        // updateNotification counts PROCESSING entries as pending, so the foreground notification
        // stays while this status lasts.
        manager.dispatchStatus(DownloadStatus.PROCESSING, update)
        updateNotification(manager)
    }

    override fun onQueued(download: Int) {
        val update = manager.findUpdate(download) ?: return

        manager.dispatchStatus(DownloadStatus.QUEUED, update)
        updateNotification(manager)
    }

    override fun onStarted(download: Int) {
        val update = manager.findUpdate(download) ?: return

        update.isChanged = true
        manager.dispatchStatus(DownloadStatus.STARTED, update)
        updateNotification(manager)
    }

    override fun onDeleted(download: Int) {
        finishWithStatus(manager, download, DownloadStatus.DELETED)
    }

    override fun onCancelling(download: Int) {
        val update = manager.findUpdate(download) ?: return

        // summarize counts CANCELLING only in the total, and updateNotification does not treat it
        // as pending.
        manager.dispatchStatus(DownloadStatus.CANCELLING, update)
        updateNotification(manager)
    }

    override fun onAdded(id: Int) {
        val update = manager.findUpdate(id) ?: return

        manager.dispatchStatus(DownloadStatus.ADDED, update)
        updateNotification(manager)
    }
}
