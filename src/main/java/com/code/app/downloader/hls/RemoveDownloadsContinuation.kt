/*
 * Removes each id in turn, in list order, through deleteById.
 */
package com.code.app.downloader.hls

internal fun DownloadManager2.removeDownloads(downloadIds: List<Int>) {
    downloadIds.forEach {
        deleteById(it)
    }
}
