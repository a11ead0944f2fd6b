/*
 * Hands a finished download's file to the storage helper's copyFile, targeting a new path, and
 * reports the outcome through the callback. On success, the entity's name, path and URI are
 * updated and it is marked dirty. A false result or any thrown error reaches the callback instead.
 */
package com.code.app.downloader.hls

import com.code.app.safhelper.SafManager
import com.code.app.downloader.hls.db.entity.DownloadEntity
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RenameCompletedFile(
    private val newFilePath: String,
    private val manager: DownloadManager2,
    private val du: DownloadEntity,
    private val callback: (Throwable?) -> Unit,
    private val file: File,
) {
    suspend fun run() {
        try {
            val newFile = File(newFilePath)
            val sam = SafManager.getStorage(manager.context)
            // The storage helper does the actual move on a background dispatcher
            val success = withContext(Dispatchers.IO) {
                sam.copyFile(manager.context, file, newFile)
            }
            if (success) {
                du.fileName = newFile.name
                du.filePath = newFile.absolutePath
                // getUri can give null, and then fileUri is stored as null.
                val uri = sam.getUri(manager.context, newFilePath, false)
                du.fileUri = uri?.toString()
                // The entity is marked dirty only after all three fields are updated.
                manager.markDirty(du)
                callback(null)
            } else {
                callback(IOException("Could not rename file"))
            }
        } catch (th: Throwable) {
            callback(th)
        }
    }
}
