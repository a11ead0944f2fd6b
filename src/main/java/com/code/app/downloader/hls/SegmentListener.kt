package com.code.app.downloader.hls

import android.net.Uri

/**
 * Per-segment callbacks take the segment number. The playlist callbacks take a playlist index
 * instead.
 */
interface SegmentListener {
    fun onSegmentStarted(segmentNumber: Int)

    fun onSegmentCompleted(segmentNumber: Int)

    fun onSegmentFailed(
        reason: Throwable,
        segmentNumber: Int,
    )

    fun onSegmentRetrying(segmentNumber: Int)

    fun onSegmentCancelled(segmentNumber: Int)

    fun onSegmentSkipped(segmentNumber: Int)

    fun onSegmentQueued(segmentNumber: Int)

    fun onSegmentPaused(segmentNumber: Int)

    /**
     * progress is a Float, alongside the raw byte counts, speed and remaining time.
     */
    fun onSegmentProgress(
        segmentNumber: Int,
        progress: Float,
        downloadedSize: Long,
        totalSize: Long,
        downloadedSpeed: Long,
        remainingTime: Long,
    )

    fun onSegmentResumed(segmentNumber: Int)

    fun onPlaylistStarted(playlistIndex: Int)

    fun onPlaylistCompleted(playlistIndex: Int)

    fun onSegmentResolved(
        index: Int,
        uri: Uri,
        fileName: String,
    )
}
