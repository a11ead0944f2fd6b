/*
 * Turns the library's download records into the manager's shared downloadQueue, which
 * loadDownloadList then filters and pages. Extras supply ids, titles, flags and MIME type, and the
 * counters supply progress, speed and ETA. The file is resolved to a path, a URI and an existence
 * flag through the storage helper. The queue is cleared and refilled under a lock, so a rebuild
 * never exposes another rebuild's partial contents.
 */
package com.code.app.downloader.manager

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.SafManager
import com.tonyodev.fetch2.Download
import java.io.File
import java.util.Date

/**
 * Rebuilds the download queue from the given downloads as [DownloadUpdate] view models,
 * then appends the HLS downloads.
 */
suspend fun TotalDownloadManager.populateDownloads(
    downloadItems: List<Download>,
    hlsDownloads: List<DownloadUpdate>
) {
    // The storage helper is fetched once and used for every URI and existence check below.
    val safStorage = SafManager.getStorage(context)

    // Two reloads may run at once on the IO dispatcher: each rebuilds the queue whole, one after
    // the other, so their entries never interleave into duplicates.
    synchronized(downloadQueue) {
    downloadQueue.clear()

    for (item in downloadItems) {
        val downloadUpdate = DownloadUpdate()
        val extras = item.extras

        downloadUpdate.downloadUrl = item.url
        downloadUpdate.downloadId = item.id
        // Missing extras give empty strings, not null.
        downloadUpdate.downloadUid = extras.getString("data_uid", "")
        downloadUpdate.downloadTitle = extras.getString("data_title", "")
        downloadUpdate.downloadThumb = extras.getString("data_thumb", "")
        downloadUpdate.downloadGroupUid = extras.getString("data_group_uid", "")
        downloadUpdate.downloadGroupTitle = extras.getString("data_group_title", "")
        downloadUpdate.metadata = extras.getString("data_metadata", "")
        downloadUpdate.downloadOriginalUrl = extras.getString("data_original_url", "")
        // An unknown size (a total of 0 or less) gives 0.
        downloadUpdate.downloadProgress = if (item.total > 0) (item.downloaded.toFloat() * 1.0f) / item.total.toFloat() else 0f
        downloadUpdate.downloadedBytesPerSecond = item.downloadedBytesPerSecond
        downloadUpdate.etaInMilliSeconds = item.etaInMilliSeconds
        downloadUpdate.downloadedBytes = item.downloaded
        downloadUpdate.totalSize = item.total

        // Map the download's status by its position
        downloadUpdate.status = when (item.status.ordinal) {
            // The mapping depends on the order of the library's status enum; an ordinal above 9
            // throws NoWhenBranchMatchedException and ends the rebuild.
            0 -> DownloadStatus.UNKNOWN
            1 -> DownloadStatus.QUEUED
            2 -> DownloadStatus.DOWNLOADING
            3 -> DownloadStatus.PAUSED
            4 -> DownloadStatus.COMPLETED
            5 -> DownloadStatus.CANCELLED
            6 -> DownloadStatus.ERROR
            7 -> DownloadStatus.REMOVED
            8 -> DownloadStatus.DELETED
            9 -> DownloadStatus.ADDED
            else -> throw NoWhenBranchMatchedException()
        }

        val dlFilePath = TotalDownloadManager.getFilePath(item)
        downloadUpdate.downloadFile = dlFilePath

        // A file value starting with content is already a URI and is parsed as is; any other value
        // is resolved from the file path by the storage helper.
        downloadUpdate.downloadFileUri = if (item.file.startsWith("content")) {
            Uri.parse(item.file)
        } else {
            safStorage.getUri(context, dlFilePath, false)
        }

        // Only completed downloads are checked on disk, and every other status counts as present.
        downloadUpdate.isDownloadFileExist = if (downloadUpdate.status == DownloadStatus.COMPLETED) {
            safStorage.fileExists(dlFilePath)
        } else {
            true
        }

        // When the path check fails, the URI string is checked next; a null URI counts as missing.
        if (!downloadUpdate.isDownloadFileExist) {
            val uri = downloadUpdate.downloadFileUri
            downloadUpdate.isDownloadFileExist =
                if (uri != null) safStorage.fileExists(uri.toString()) else false
        }

        downloadUpdate.isVideo = extras.getBoolean("data_is_video", false)
        downloadUpdate.isImage = extras.getBoolean("data_is_image", false)

        downloadUpdate.downloadMimeType = extras.getString("data_mime_type", "")

        val mime = downloadUpdate.downloadMimeType
        // With no stored MIME type, one is guessed from the file extension; an unknown extension
        // leaves it null.
        if (mime == null || mime.isEmpty()) {
            downloadUpdate.downloadMimeType =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(dlFilePath).extension)
        }

        // createdAt is set only when bytes were written, the file value is non-empty and the file
        // is present; otherwise it keeps DownloadUpdate's default.
        if (item.downloaded > 0L &&
            !TextUtils.isEmpty(item.file) &&
            downloadUpdate.isDownloadFileExist
        ) {
            downloadUpdate.createdAt = Date(item.created)
        }

        downloadQueue.add(downloadUpdate)
    }

    // HLS entries go after the regular downloads, still inside the lock, so another rebuild cannot
    // clear the queue between the two parts.
    downloadQueue.addAll(hlsDownloads)
    }
}
