package com.code.app.downloader.hls

import com.code.app.downloader.model.FileInfo

/** Forwards the fetched file info or error to the fetched callback. */
class FetchedCallbackWrapper(
    private val fetchedCallback: (fileInfo: FileInfo?, error: Throwable?) -> Unit,
) : (FileInfo?, Throwable?) -> Unit {
    /**
     * Both arguments are passed through unchanged; either may be null.
     */
    override fun invoke(fileInfo: FileInfo?, error: Throwable?) {
        fetchedCallback(fileInfo, error)
    }
}
