/*
 * Wraps a file-info callback so that a non-null result gets engineUid set to fileUid before it is
 * passed on, with the error unchanged.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.FileInfo

internal class FileInfoCallback(
    private val fileUid: String,
    private val callback: (FileInfo?, Throwable?) -> Unit
) : (FileInfo?, Throwable?) -> Unit {

    override fun invoke(result: FileInfo?, error: Throwable?) {
        callback(result?.apply { engineUid = fileUid }, error)
    }
}
