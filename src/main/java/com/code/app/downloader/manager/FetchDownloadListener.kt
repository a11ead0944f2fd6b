/*
 * Turns Fetch engine events into status changes on the manager's queued DownloadUpdate entries.
 * Each handler looks the download up by id with findUpdate and skips the update for ids not in the
 * queue. It copies sizes, speed, ETA or file path from the Fetch Download where the event carries
 * them, then calls dispatchStatus so service listeners hear of the change, and in most handlers
 * refreshes the summary notification. Removal and deletion go through finishWithStatus, which also
 * drops the entry from the queue, and completion goes through onDownloadComplete.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.manager.TotalDownloadManager.Companion.finishWithStatus
import com.code.app.downloader.manager.TotalDownloadManager.Companion.getFilePath
import com.code.app.downloader.manager.TotalDownloadManager.Companion.onDownloadComplete
import com.code.app.downloader.manager.TotalDownloadManager.Companion.updateNotification
import com.code.app.downloader.model.DownloadStatus
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error as FetchError
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2core.DownloadBlock
import timber.log.Timber

class FetchDownloadListener(private val manager: TotalDownloadManager) : FetchListener {

    override fun onAdded(download: Download) {
        // Downloads known to Fetch but missing from downloadQueue are ignored, and the other
        // handlers use the same lookup.
        val update = manager.findUpdate(download.id) ?: return
        manager.dispatchStatus(
            DownloadStatus.ADDED, update
        )
        updateNotification(manager)
    }

    override fun onError(
        download: Download,
        error: FetchError,
        error2: Throwable?,
    ) {
        val downloadId = download.id
        val baseObj = manager

        val update =
            baseObj.findUpdate(downloadId)
        if (update != null) {
            // The Throwable, which may be null, is stored on the entry so listeners receiving the
            // ERROR dispatch can read the cause.
            update.error = error2
            baseObj.dispatchStatus(DownloadStatus.ERROR, update)
            // Only notify once the automatic retries are used up
            if (download.autoRetryAttempts >= 3) {
                // The threshold of 3 equals the setAutoRetryMaxAttempts value given in
                // TotalDownloadManager.getFetch, so earlier attempts only dispatch ERROR without a
                // failure notification.
                NotificationHelper.showDownloadFailed(baseObj.context, baseObj.config, update)
                updateNotification(baseObj)
            }
        }
        // Logging runs even when the download is not in the queue.
        Timber.d(error2)
        Timber.d("Retry attempted %d, %s", download.autoRetryAttempts, download.url)
    }

    override fun onWaitingNetwork(download: Download) {
        val update = manager.findUpdate(download.id) ?: return
        // Waiting for a network is reported as CONNECTING, and unlike most handlers the
        // notification is not refreshed here.
        manager.dispatchStatus(
            DownloadStatus.CONNECTING, update
        )
    }

    override fun onRemoved(download: Download) {
        // finishWithStatus removes the entry from the queue before dispatching, so later events
        // for this id find nothing and are ignored.
        finishWithStatus(manager, download.id, DownloadStatus.REMOVED)
    }

    override fun onPaused(download: Download) {
        val update = manager.findUpdate(download.id)
            ?: return
        manager.dispatchStatus(DownloadStatus.PAUSED, update)
        updateNotification(manager)
    }

    override fun onDeleted(download: Download) {
        finishWithStatus(manager, download.id, DownloadStatus.DELETED)
    }

    override fun onCompleted(download: Download) {
        val update = manager.findUpdate(download.id) ?: return

        // Sizes and file path are copied before onDownloadComplete, which dispatches COMPLETED and
        // hands filePath to the media scanner when syncGallery is on.
        update.total = download.total
        update.downloaded = download.downloaded
        update.filePath = getFilePath(download)
        onDownloadComplete(manager, update)
    }

    override fun onCancelled(download: Download) {
        val update = manager.findUpdate(download.id) ?: return

        manager.dispatchStatus(
            DownloadStatus.CANCELLED, update
        )
        updateNotification(manager)
    }

    override fun onProgress(
        download: Download,
        etaMillis: Long,
        downloadedBytesPerSecond: Long,
    ) {
        val update = manager.findUpdate(download.id) ?: return

        update.isChanged = true
        update.eta = etaMillis
        update.speed = downloadedBytesPerSecond

        update.total = download.total
        update.downloaded = download.downloaded

        // Only computed for a positive total, so there is no division by zero; multiplying by 1f
        // makes it floating point, e.g. 250 of 1000 bytes gives 0.25 instead of integer 0.
        // Otherwise the previous progress stays.
        if (update.total > 0) update.progress = update.downloaded * 1f / update.total
        manager.dispatchStatus(
            DownloadStatus.DOWNLOADING, update
        )
        updateNotification(manager)
    }

    override fun onStarted(
        download: Download,
        list: List<DownloadBlock>,
        i: Int,
    ) {
        val update = manager.findUpdate(download.id) ?: return
        update.total = download.total
        update.downloaded = download.downloaded
        // filePath is set already at start, not only on completion; getFilePath falls back to the
        // folder and title in the extras when Fetch's own file does not exist yet.
        update.filePath = getFilePath(download)
        manager.dispatchStatus(
            DownloadStatus.STARTED, update
        )
        updateNotification(manager)
    }

    override fun onResumed(download: Download) {
        val update = manager.findUpdate(download.id) ?: return
        // There is no separate resumed status: a resumed download is dispatched as QUEUED.
        manager.dispatchStatus(
            DownloadStatus.QUEUED, update
        )
        updateNotification(manager)
    }

    override fun onQueued(
        download: Download,
        isQueued: Boolean,
    ) {
        val update = manager.findUpdate(download.id) ?: return

        update.total = download.total
        update.downloaded = download.downloaded
        // Listeners always get QUEUED first and, when Fetch reports isQueued, CONNECTING right
        // after, so the last status they see is CONNECTING.
        manager.dispatchStatus(DownloadStatus.QUEUED, update)
        if (isQueued) {
            manager.dispatchStatus(DownloadStatus.CONNECTING, update)
        }
        updateNotification(manager)
    }

    override fun onDownloadBlockUpdated(
        download: Download,
        downloadBlock: DownloadBlock,
        totalBlocks: Int,
    ) {

    }
}
