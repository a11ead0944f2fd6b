/*
 * Stops a stream download by disconnecting it and closing its document file, then clears that file
 * and the progress callback even if closing threw.
 */
package com.code.app.downloader.hls

import timber.log.Timber

/** Disconnects the stream download and releases its output. */
suspend fun cancelStreamDownload(streamDownload: StreamDownload) {
    streamDownload.disconnectAll()

    try {
        val documentFile = streamDownload.documentFile
        if (documentFile != null) {
            documentFile.close()
        }
    } catch (e: Throwable) {
        Timber.e(e)
    }

    streamDownload.documentFile = null
    streamDownload.progressCallback = null
}
