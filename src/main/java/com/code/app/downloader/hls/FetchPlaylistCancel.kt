/*
 * Stops an in-flight playlist fetch: it disconnects the task's connection, cancels the playlist
 * job and waits for it to end, then clears both references.
 */
package com.code.app.downloader.hls

class FetchPlaylistCancel(
    private val task: PlaylistDownload.StreamTask,
    private val playlist: PlaylistDownload,
) {
    suspend fun run() {
        val connection = task.connection
        connection?.disconnect()
        val job = playlist.job
        if (job != null) {
            job.cancel(null)
            job.join()
        }
        task.connection = null
        playlist.job = null
    }
}
