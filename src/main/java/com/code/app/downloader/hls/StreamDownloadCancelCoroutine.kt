package com.code.app.downloader.hls

import jg.c_2
import zg.a_2

/** Disconnects the stream download and releases its output. */
suspend fun cancelStreamDownload(streamDownload: StreamDownload) {
    streamDownload.disconnectAll()

    // Failures here are only logged, so both references below are cleared anyway.
    try {
        val documentFile = streamDownload.documentFile
        if (documentFile != null) {
            c_2.c(documentFile)
        }
    } catch (e: Throwable) {
        a_2.a.d(e)
    }

    streamDownload.documentFile = null
    streamDownload.progressCallback = null
}
