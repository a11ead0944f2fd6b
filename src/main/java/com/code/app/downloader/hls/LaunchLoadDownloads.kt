package com.code.app.downloader.hls

import android.webkit.MimeTypeMap
import com.code.app.downloader.model.DownloadStatus
import com.code.app.safhelper.SafManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File

/**
 * Reloads every stored download into manager.entityQueue, filling in missing fields, then runs
 * callback on the scope's dispatcher.
 */
class LaunchLoadDownloads(
    private val manager: DownloadManager2,
    private val callback: (() -> Unit)?
) : () -> Unit {

    override fun invoke() {
        manager.scope.launch {
            val downloads = runCatching {
                withContext(Dispatchers.IO) {
                    val downloads = manager.downloadDao.getAll()
                    val safManager = SafManager.getStorage(manager.context)
                    downloads.forEach { download ->
                        val filePath = download.filePath
                        // Entries with an empty filePath keep their stored mimeType and
                        // fileExists unchanged.
                        if (filePath.isNotEmpty()) {
                            val file = File(filePath)

                            val mimeType = download.mimeType
                            // update mime type
                            if (mimeType.isNullOrEmpty()) {
                                // MimeTypeMap returns null for an unknown or empty extension, so
                                // mimeType can stay null.
                                download.mimeType = MimeTypeMap
                                    .getSingleton()
                                    .getMimeTypeFromExtension(file.extension)
                            }
                            // update if on public directory
                            if (download.status == DownloadStatus.COMPLETED.name
                                && !download.filePath.startsWith(
                                    "/Android/data/${manager.context.packageName}",
                                    ignoreCase = true
                                )
                            ) {
                                // Only completed downloads whose path lacks the app-data prefix
                                // are checked; every other entry is taken to be there.
                                download.fileExists = safManager.fileExists(download.filePath)
                            } else {
                                download.fileExists = true
                            }
                        }
                    }
                    downloads
                }
            }.getOrElse {
                // On any failure the queue is still replaced, with an empty list, and callback
                // still runs.
                Timber.d(it)
                emptyList()
            }
            // Replacing happens only after the IO work ends, so the queue never holds a partial
            // list. Entities added while loading (not stored yet) are kept.
            manager.entityQueue.removeAll { queued -> downloads.any { it.id == queued.id } }
            manager.entityQueue.addAll(downloads)
            callback?.invoke()
        }
    }
}
