package com.code.app.downloader.hls

import errors.CodedException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/** Runs the playlist fetch; a failure is retried while fewer than two retries were made, otherwise it is reported. */
suspend fun fetchPlaylistExecute(streamTask: PlaylistDownload.StreamTask, playlistDownload: PlaylistDownload) {
    // The task finishes only if retryScheduler returns without throwing; cancellation is
    // rethrown, and any other throwable goes to the retry path.
    try {
        withContext(Dispatchers.IO) {
            FetchPlaylistParse(streamTask, playlistDownload).run()
        }
        streamTask.complete()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        Timber.e(e)
        // At most two retries. After that the error goes to the task callback and the download
        // listener, with -1 when no status code is set.
        if (streamTask.attempts < 2) {
            streamTask.attempts += 1
            Timber.d("FetchPlaylist retry ${streamTask.attempts}")
            streamTask.startFetch()
        } else {
            val codedError = CodedException(e, streamTask.responseCode ?: -1)
            streamTask.callback?.invoke(null, codedError)
            playlistDownload.listener?.onError(codedError, playlistDownload.downloadId)
        }
    }
}
