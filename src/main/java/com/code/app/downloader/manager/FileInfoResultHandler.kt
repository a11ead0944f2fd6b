/*
 * Turns the same (headers, length, error) result into a FileInfo callback. With headers, the name
 * and type come from TotalDownloadManager, and the length and engine uid are passed through
 * unchanged, with a null error.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.FileInfo

class FileInfoResultHandler(
    private val callback: (FileInfo?, Throwable?) -> Unit,
    private val url: String,
    private val manager: TotalDownloadManager,
    private val fileUid: String
) : (Map<String, List<String>>?, Long, Throwable?) -> Unit {

    override fun invoke(headers: Map<String, List<String>>?, contentLength: Long, error: Throwable?) {
        if (headers != null) {
            callback(
                FileInfo(
                    url = url,
                    name = TotalDownloadManager.getFileName(manager, url, headers),
                    length = contentLength,
                    type = TotalDownloadManager.getContentType(manager, headers),
                    engineUid = fileUid
                ), null
            )
        } else {
            // Without headers the callback gets no FileInfo and whatever error was reported, which
            // may itself be null.
            callback(null, error)
        }
    }

}
