package com.code.app.downloader.hls.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.code.app.downloader.model.DownloadStatus

/**
 * One row of the HLSDownload table (see HLSDatabase_Impl for the schema). The Java DAO code reads
 * and writes the public fields by their column names; the Kotlin download code uses the aliases
 * below (id, state, filePath, fileName, totalBytes...), which read and write the same fields.
 * The constructor takes the columns in table order.
 */
@Entity(tableName = "HLSDownload")
class DownloadEntity(
    @JvmField @PrimaryKey var uid: Int,
    @JvmField var url: String,
    @JvmField @ColumnInfo(name = "orig_url") var origUrl: String,
    @JvmField var title: String,
    @JvmField var file: String,
    @JvmField var thumbnail: String?,
    @JvmField @ColumnInfo(name = "group_uid") var groupUid: String?,
    @JvmField @ColumnInfo(name = "group_title") var groupTitle: String?,
    @JvmField @ColumnInfo(name = "mime_type") var mimeType: String?,
    @JvmField var isImage: Boolean,
    @JvmField var isVideo: Boolean,
    @JvmField var createdAt: Long,
    @JvmField var metadata: String?,
    @JvmField var downloadedBytes: Long,
    @JvmField var totalSize: Long,
    @JvmField var status: String,
    @JvmField var totalSegments: Int,
    @JvmField var downloadedSegments: Int,
    @JvmField var downloadedSegmentsFilePos: Long,
    @JvmField var regionLength: Long?,
    @JvmField var regionStart: Long?,
    @JvmField var regionEnd: Long?,
    @JvmField var fileUri: String?,
    @JvmField var bandwidth: Long?,
    @JvmField var mediaUrl: String?,
    @JvmField var type: Int,
    @JvmField var downloadParentId: Int,
    @JvmField var mediaDownloadedBytes: Long,
    @JvmField var mediaTotalSize: Long,
    @JvmField var mediaStatus: String,
    @JvmField var mediaTotalSegments: Int,
    @JvmField var mediaDownloadedSegments: Int,
    @JvmField var mediaDownloadedSegmentsFilePos: Long
) {
    /** Set when the row has changes not yet written to the database; never stored. */
    @Ignore
    @JvmField
    var dirty: Boolean = false

    var id: Int
        get() = uid
        set(value) { uid = value }

    /** The status column, as the name of a [DownloadStatus]. */
    var state: String
        get() = status
        set(value) { status = value }

    var filePath: String
        get() = file
        set(value) { file = value }

    var fileName: String
        get() = title
        set(value) { title = value }

    var totalBytes: Long
        get() = totalSize
        set(value) { totalSize = value }

    /**
     * Whether the file is there: checked for completed downloads outside the app's own folder when
     * the list is loaded (LaunchLoadDownloads); never stored.
     */
    @Ignore
    @JvmField
    var fileExists: Boolean = true

    // Resume state of the video (and single) stream, as PlaylistDownload restores it.
    var currentSegmentIndex: Int
        get() = downloadedSegments
        set(value) { downloadedSegments = value }

    var filePosition: Long
        get() = downloadedSegmentsFilePos
        set(value) { downloadedSegmentsFilePos = value }

    var bytesDownloaded: Long
        get() = downloadedBytes
        set(value) { downloadedBytes = value }

    var checkpointBytes: Long
        get() = totalSize
        set(value) { totalSize = value }

    // Resume state of the separate audio stream.
    var audioCurrentSegmentIndex: Int
        get() = mediaDownloadedSegments
        set(value) { mediaDownloadedSegments = value }

    var audioTotalSegments: Int
        get() = mediaTotalSegments
        set(value) { mediaTotalSegments = value }

    var audioFilePosition: Long
        get() = mediaDownloadedSegmentsFilePos
        set(value) { mediaDownloadedSegmentsFilePos = value }

    var audioBytesDownloaded: Long
        get() = mediaDownloadedBytes
        set(value) { mediaDownloadedBytes = value }

    var audioCheckpointBytes: Long
        get() = mediaTotalSize
        set(value) { mediaTotalSize = value }

    /** Fraction downloaded, 0 while the size is not known. */
    fun progress(): Float = if (totalSize > 0) downloadedBytes.toFloat() / totalSize else 0f

    /** The status column as a [DownloadStatus]; a name no longer known reads as UNKNOWN. */
    fun status(): DownloadStatus =
        runCatching { DownloadStatus.valueOf(status) }.getOrDefault(DownloadStatus.UNKNOWN)
}
