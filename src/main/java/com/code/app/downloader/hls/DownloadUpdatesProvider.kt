/*
 * Acts as a no-argument function, so it can be passed wherever a () -> Unit is expected. Each call
 * walks entityQueue, maps every entry whose status is not DELETED to a DownloadUpdate, and
 * delivers the whole list in one callback call. Afterwards it calls resumeAll, but only when the
 * manager's taskQueue is empty.
 */
package com.code.app.downloader.hls

import android.net.Uri
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.SafManager
import timber.log.Timber
import java.util.Date

/**
 * Builds a DownloadUpdate for every non-deleted entity queued in [manager] and passes the list
 * to [callback].
 */
class DownloadUpdatesProvider(private val callback: (List<DownloadUpdate>) -> Unit,
			      private val manager: DownloadManager2) : () -> Unit {

  override fun invoke() {
    val fileUpdates = mutableListOf<DownloadUpdate>()
    // Collect file updates.
    manager.entityQueue.forEach { entry ->
      // Add update.
      if (entry.status() != DownloadStatus.DELETED) {
        val context = manager.downloadMapper.context
        val update = DownloadUpdate()
        update.downloadId = entry.id
        update.downloadUid = entry.uid.toString()
        update.downloadUrl = entry.url
        update.downloadOriginalUrl = entry.origUrl
        update.downloadTitle = entry.title
        update.downloadFile = entry.file
        // With no stored URI string, one is looked up from the file path; a null result or an
        // exception leaves downloadFileUri unset, and the entry is still added.
        if (entry.fileUri.isNullOrEmpty()) {
          val storage = SafManager.getStorage(context)
          try {
            val path = update.downloadFile
            val uri = storage.getUri(context, path, false)
            if (uri != null) {
              update.downloadFileUri = uri
            }
          } catch (e: Throwable) {
            Timber.e(e)
          }
        } else {
          update.downloadFileUri = entry.fileUri?.let { Uri.parse(it) }
        }
        update.isDownloadFileExist = entry.fileExists
        update.downloadGroupUid = entry.groupUid
        update.downloadGroupTitle = entry.groupTitle
        update.downloadMimeType = entry.mimeType
        update.downloadThumb = entry.thumbnail
        // Enum valueOf throws IllegalArgumentException for a string that names no DownloadStatus
        // constant.
        update.status = DownloadStatus.valueOf(entry.status)
        update.metadata = entry.metadata
        update.isVideo = entry.isVideo
        update.isImage = entry.isImage
        update.createdAt = Date(entry.createdAt)
        // Missing region and bandwidth values get defaults: length 0, and -1L for start, end and
        // bandwidth. For example, a null regionEnd is reported as -1.
        update.regionLength = entry.regionLength ?: 0L
        update.regionStart = entry.regionStart ?: -1L
        update.regionEnd = entry.regionEnd ?: -1L
        update.isRegionDownloadable = true
        update.bandwidth = entry.bandwidth ?: -1L
        update.mediaUrl = entry.mediaUrl
        update.downloadProgress = entry.progress()
        // Sizes add the media part to the main part. For example, 400 + 100 bytes downloaded of
        // 1000 + 200 total gives 500 of 1200.
        update.downloadedBytes = entry.downloadedBytes + entry.mediaDownloadedBytes
        update.totalSize = entry.totalSize + entry.mediaTotalSize
        fileUpdates.add(update)
      }
    }

    // Notify events.
    callback.invoke(fileUpdates)

    // Resume downloads.
    with(manager) {
      // Runs only after the callback has received the list.
      if (taskQueue.isEmpty()) {
        resumeAll()
      }
    }
  }

}
