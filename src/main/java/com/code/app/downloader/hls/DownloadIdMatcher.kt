/*
 * Predicate that matches a playlist download whose downloadId equals the given id.
 */
package com.code.app.downloader.hls

class DownloadIdMatcher(private val downloadId: Int) : (PlaylistDownload) -> Boolean {
    override fun invoke(task: PlaylistDownload): Boolean {
        return task.downloadId == downloadId
    }
}
