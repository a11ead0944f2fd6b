/*
 * Converts a downloader progress update into a DownloadEntity row, in one pass and with no other
 * state. Most fields are copied straight across. A few get fallbacks: the original URL, the file
 * name and the file URI. The remaining constructor slots get fixed values. The entity is built
 * with positional arguments, so the order of values in the constructor call must match the
 * entity's parameter order exactly.
 */
package app.download

import android.content.Context
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.hls.db.entity.DownloadEntity

class DownloadUpdateMapper(
    val context: Context
) {
    fun toDownloadRecord(update: DownloadUpdate): DownloadEntity {
        val downloadId = update.downloadId
        val downloadUrl = update.downloadUrl
        // When the update has no original URL, the download URL is stored in its place, so this
        // column is never null here.
        val originalUrl = update.downloadOriginalUrl ?: update.downloadUrl
        // A missing title becomes an empty file name rather than null.
        val fileName = update.downloadTitle ?: ""
        val filePath = update.downloadFile
        val imagePath = update.downloadThumb
        val contentType = update.downloadMimeType
        val uuid = update.downloadGroupUid
        val group = update.downloadGroupTitle
        val isImage = update.isImage
        val isVideo = update.isVideo
        // Stores the numeric time value of createdAt, not the date object.
        val timeAdded = update.createdAt.time
        val metadata = update.metadata
        val bytesReceived = update.downloadedBytes
        val totalBytes = update.totalSize
        // Status is stored as the enum constant's name, so renaming a constant changes what gets
        // persisted.
        val status = update.status.name
        val rchunkSize = update.regionLength
        val rangeStart = update.regionStart
        // Integer.MIN_VALUE is passed as a fixed value for this slot on every mapping.
        val bestStart = Integer.MIN_VALUE
        val rangeEnd = update.regionEnd
        val requestTag = "UNKNOWN"
        // The file URI is kept as its string form, or null when the update has none.
        val fileUri = update.downloadFileUri?.toString()
        val bandwidth = update.bandwidth
        val mediaUrl = update.mediaUrl

        // Positional call: each literal below fills the slot at its position, so inserting or
        // reordering entity parameters silently shifts these values.
        return DownloadEntity(
            downloadId,
            downloadUrl,
            originalUrl,
            fileName,
            filePath,
            imagePath,
            uuid,
            group,
            contentType,
            isImage,
            isVideo,
            timeAdded,
            metadata,
            bytesReceived,
            totalBytes,
            status,
            0,
            -1,
            0L,
            rchunkSize,
            rangeStart,
            rangeEnd,
            fileUri,
            bandwidth,
            mediaUrl,
            0,
            bestStart,
            0L,
            0L,
            requestTag,
            0,
            -1,
            0L
        )
    }
}
