package com.code.app.downloader.hls

import errors.CodedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zg.a_2

/** Runs the playlist fetch; a failure is retried while fewer than two retries were made, otherwise it is reported. */
suspend fun fetchPlaylistExecute(streamTask: PlaylistDownload.StreamTask, playlistDownload: PlaylistDownload) {
    // The task finishes only if retryScheduler returns without throwing; any throwable,
    // cancellation included, goes to the retry path.
    try {
        withContext(Dispatchers.IO) {
            retryScheduler(streamTask, streamTask.playlist)
        }
        streamTask.finish()
    } catch (e: Throwable) {
        a_2.a.d(e)
        // At most two retries. After that the error goes to the task callback and the download
        // listener, with -1 when no status code is set.
        if (streamTask.retryCount < 2) {
            streamTask.retryCount += 1
            a_2.a.a("FetchPlaylist retry ${streamTask.retryCount}")
            streamTask.execute()
        } else {
            val codedError = CodedException(e, streamTask.statusCode ?: -1)
            streamTask.onError?.invoke(null, codedError)
            playlistDownload.listener?.onError(codedError, playlistDownload.downloadId)
        }
    }
}
