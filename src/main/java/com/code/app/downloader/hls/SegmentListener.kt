package com.code.app.downloader.hls

import android.net.Uri

/**
 * Events of the HLS downloads (DownloadManager2), each with the download id; HlsListener maps them
 * onto the download list.
 */
interface SegmentListener {
    fun onPaused(id: Int)

    fun onProcessing(download: Int)

    fun onError(
        error: Throwable,
        id: Int,
    )

    fun onConnecting(downloadId: Int)

    fun onRemoved(download: Int)

    fun onCancelled(download: Int)

    fun onCancelling(download: Int)

    fun onDeleted(download: Int)

    /**
     * progress is a Float, alongside the speed, the raw byte counts and the remaining time.
     */
    fun onProgress(
        download: Int,
        progress: Float,
        downloadedBytesPerSecond: Long,
        downloadedBytes: Long,
        totalBytes: Long,
        etaMillis: Long,
    )

    fun onQueued(download: Int)

    fun onAdded(id: Int)

    fun onStarted(download: Int)

    fun onCompleted(
        id: Int,
        uri: Uri?,
        path: String?,
    )
}
