/*
 * Cancels a playlist download. It marks the download CANCELLED, notifies the listener, stops the
 * playlist fetch and both stream downloads, cancels and joins the job, reports onPaused, and then
 * clears the task, job and stream references. The two try blocks keep a failure while cancelling
 * the streams from skipping the job cancel.
 */
package com.code.app.downloader.hls

import com.code.app.downloader.model.DownloadStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** Propagates the cancel request to this download and all related downloads. */
suspend fun cancelPlaylistDownload(playlistDownload: PlaylistDownload) {
    playlistDownload.status = DownloadStatus.CANCELLED
    playlistDownload.listener?.onCancelling(playlistDownload.downloadId)

    try {
        val streamTask = playlistDownload.streamTask
        if (streamTask != null) {
            // This is launched without waiting for it, so the fetch cancel may still be running
            // while the steps below go ahead.
            playlistDownload.scope.launch {
                FetchPlaylistCancel(streamTask, playlistDownload).run()
            }
        }

        val audioDownload = playlistDownload.audioStream
        if (audioDownload != null) {
            withContext(Dispatchers.IO) {
                cancelStreamDownload(audioDownload)
            }
        }

        val videoDownload = playlistDownload.videoStream
        if (videoDownload != null) {
            withContext(Dispatchers.IO) {
                cancelStreamDownload(videoDownload)
            }
        }
    } catch (e: Throwable) {
        Timber.e(e)
    }

    try {
        val job = playlistDownload.job
        if (job != null) {
            job.cancel()
            // Joining here means the references below are cleared only after the job has finished.
            job.join()
        }
    } catch (e: Throwable) {
        Timber.e(e)
    }

    playlistDownload.listener?.onPaused(playlistDownload.downloadId)

    playlistDownload.job = null
    playlistDownload.streamTask = null
    playlistDownload.videoStream = null
    playlistDownload.audioStream = null
}
