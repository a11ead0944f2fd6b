/*
 * Holds one download's state (source urls, target file, progress, status, region and media
 * details) as a Parcelable that can be created from a DownloadData request or rebuilt from a
 * Parcel. Three setters derive extra state as values arrive: the url sets the live flag, while the
 * mime type and file path set the video, image and audio flags, and the file path also sets the
 * folder. The parcel constructor assigns fields through these setters, so derived flags appear
 * first and are then overwritten by the parcelled ones. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.code.app.downloader.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Date
import java.util.HashMap

open class DownloadUpdate() : Parcelable {
    var downloadUid = ""
    var downloadUrl = ""
        set(value) {
            field = value
            if (field.isNotEmpty()) {
                if (field.contains("m3u8")) {
                    isLiveVideo = true
                }
            }
        }
    var downloadOriginalUrl: String? = null
    var downloadTitle: String? = null //video title
    var downloadMimeType: String? = null //mime type of download file
        set(value) {
            field = value
            if (field != null) {
                if (field!!.contains("video/")) { //video mime type
                    isVideo = true
                }
                if (field!!.contains("image/")) { //Image mime type
                    isImage = true
                }
                if (field!!.contains("audio")) {
                    isAudio = true
                }
            }
        }
    var downloadThumb: String? = null
    var downloadGroupUid: String? = null
    var downloadGroupTitle: String? = null
    var downloadFile = ""
        set(value) {
            field = value
            if (field.isNotEmpty()) {
                val file = File(value)
                downloadFolder = if (file.isDirectory) {
                    value
                } else {
                    file.parent
                }
                val type =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
                if (type != null) {
                    if (type.contains("video", true)) {
                        isVideo = true
                    }
                    if (type.contains("image", true)) {
                        isImage = true
                    }
                    if (type.contains("audio", true)) {
                        isAudio = true
                    }
                }
            }
        }
    @Transient
    private var isLiveVideo = false //set when the download url points to an m3u8 playlist
    @Transient
    var isDownloadFileExist = false
    var downloadId = 0 // download id
    @Transient
    var downloadProgress = 0f // download progress
    @Transient
    var downloadFolder: String? = null // folder in which download file is present
        private set

    @Transient
    var etaInMilliSeconds: Long = 0 // eta from download
    @Transient
    var downloadedBytesPerSecond: Long = 0 // download file size per second
    var downloadedBytes: Long = 0 // downloaded size of download file in bytes
    var totalSize: Long = 0 // total size of download file in bytes

    var status = DownloadStatus.UNKNOWN // download current status
    var createdAt = Date()

    var regionLength: Long = 0
    /**
     * Both region bounds start at -1 and are replaced only by values copied from a request or read
     * from a parcel.
     */
    var regionStart = -1L
    var regionEnd = -1L



    var metadata: String? = null
    var isImage = false //is file image??

    var isVideo = false //is file video??

    var isAudio = false //is audio stream

    @Transient
    var error: Throwable? = null
    var isRegionDownloadable = false //file downloadable via region properties
    var mediaUrl: String? = null

    @Transient
    var headers: Map<String, String>? = null


    val displayFile: String
        get() {
            val thumb = downloadThumb
            var file: String
            if (thumb.isNullOrEmpty()) {
                file = downloadFile
                if (downloadFileUri != null) {
                    file = downloadFileUri.toString()
                }
            } else {
                file = thumb
            }
            return file
        }

    val isVideoImage: Boolean
        get() = isImage && isVideo && !isGif

    val isGif: Boolean
        get() = downloadMimeType == "image/gif" || downloadFile.endsWith(".gif")

    val isStaticImage: Boolean
        get() = isImage && !isGif

    var downloadFileUri: Uri? = null
    var bandwidth: Long = -1

    /** Set when the update carries changes the list has not shown yet; never parcelled. */
    @Transient
    var isChanged = false

    // Other names the download engine uses for the fields above; each reads and writes its field.
    var title: String?
        get() = downloadTitle
        set(value) { downloadTitle = value }
    var url: String
        get() = downloadUrl
        set(value) { downloadUrl = value }
    var filePath: String
        get() = downloadFile
        set(value) { downloadFile = value }
    var mimeType: String?
        get() = downloadMimeType
        set(value) { downloadMimeType = value }
    var uri: Uri?
        get() = downloadFileUri
        set(value) { downloadFileUri = value }
    var downloaded: Long
        get() = downloadedBytes
        set(value) { downloadedBytes = value }
    var total: Long
        get() = totalSize
        set(value) { totalSize = value }
    var progress: Float
        get() = downloadProgress
        set(value) { downloadProgress = value }
    var eta: Long
        get() = etaInMilliSeconds
        set(value) { etaInMilliSeconds = value }
    var speed: Long
        get() = downloadedBytesPerSecond
        set(value) { downloadedBytesPerSecond = value }
    var originalUrl: String?
        get() = downloadOriginalUrl
        set(value) { downloadOriginalUrl = value }

    /** The post's caption (the page title the download was added with; the title is the file name). */
    val caption: String?
        get() = downloadGroupTitle

    /**
     * The downloaded file as a uri, as the wallpaper action reads it: the content uri the engine
     * keeps, else the file's own uri; null while there is no file.
     */
    val downloadUri: Uri?
        get() = downloadFileUri ?: downloadFile.takeIf { it.isNotEmpty() }?.let { Uri.fromFile(File(it)) }

    /**
     * The SAF content uri of the file, or null for a plain file: what open with, share and repost
     * hand out as it is; a plain file's path goes out as the app's FileProvider uri instead
     * (GenericFileProvider.openFile), since a file:// uri may not leave the app.
     */
    val contentUri: Uri?
        get() = downloadFileUri?.takeIf { it.scheme == "content" }


    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        // Two updates with the same downloadUid are equal even if their urls, files or progress
        // differ.
        if (this === other) return true
        if (other is DownloadUpdate) {
            return downloadUid == other.downloadUid
        }
        return super.equals(other)
    }


    override fun hashCode(): Int {
        // Combines the url and file path hashes as 31 * url + file.
        var result = downloadUrl.hashCode()
        result = 31 * result + downloadFile.hashCode()
        return result
    }

    override fun toString(): String {
        // Builds a JSON-shaped string of the url, file path and uri; the values are appended as
        // they are.
        return StringBuffer("")
            .append("{\"url\":\"")
            .append(downloadUrl)
            .append("\",\"file\":\"")
            .append(downloadFile).append("\",\"uri\":\"").append(downloadFileUri)
            .append("\"}").toString()
    }

    /**
     * Every write here has a read at the same position in the Parcel constructor, so adding,
     * removing or reordering a field means changing both in step. isLiveVideo, downloadFolder and
     * isChanged are not written; the setters rebuild the first two on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(downloadUid)
        parcel.writeString(downloadUrl)
        parcel.writeString(downloadOriginalUrl)
        parcel.writeString(downloadTitle)
        parcel.writeString(downloadMimeType)
        parcel.writeString(downloadThumb)
        parcel.writeString(downloadGroupUid)
        parcel.writeString(downloadGroupTitle)
        parcel.writeString(downloadFile)
        parcel.writeInt(if (isDownloadFileExist) 1 else 0)
        parcel.writeInt(downloadId)
        parcel.writeFloat(downloadProgress)
        parcel.writeLong(etaInMilliSeconds)
        parcel.writeLong(downloadedBytesPerSecond)
        parcel.writeLong(downloadedBytes)
        parcel.writeLong(totalSize)
        // The status goes out as its enum ordinal and is decoded by the table in the Parcel
        // constructor.
        parcel.writeInt(status.ordinal)
        parcel.writeLong(createdAt.time)
        parcel.writeString(metadata)
        parcel.writeInt(if (isImage) 1 else 0)
        parcel.writeInt(if (isVideo) 1 else 0)
        parcel.writeSerializable(error)
        parcel.writeInt(if (isRegionDownloadable) 1 else 0)
        parcel.writeLong(regionLength)
        parcel.writeLong(regionStart)
        parcel.writeLong(regionEnd)
        parcel.writeLong(bandwidth)
        parcel.writeString(mediaUrl)
        parcel.writeMap(headers)
        parcel.writeParcelable(downloadFileUri, 1)
        parcel.writeInt(if (isAudio) 1 else 0)
    }


    constructor(parcel: Parcel) : this() {
        downloadUid = parcel.readString() ?: ""
        downloadUrl = parcel.readString() ?: ""
        // A null original url comes back as an empty string, not null.
        downloadOriginalUrl = parcel.readString() ?: ""
        downloadTitle = parcel.readString()
        // The setters on this field and on downloadFile below set media flags as they are read;
        // the isImage and isVideo values read later replace two of them.
        downloadMimeType = parcel.readString()
        downloadThumb = parcel.readString()
        downloadGroupUid = parcel.readString()
        downloadGroupTitle = parcel.readString()
        downloadFile = parcel.readString() ?: ""
        isDownloadFileExist = parcel.readInt() == 1
        downloadId = parcel.readInt()
        downloadProgress = parcel.readFloat()
        etaInMilliSeconds = parcel.readLong()
        downloadedBytesPerSecond = parcel.readLong()
        downloadedBytes = parcel.readLong()
        totalSize = parcel.readLong()

        // This table matches the written ordinal only while it lists the constants in the enum's
        // declaration order; any number outside 0 to 12 becomes UNKNOWN.
        status = when (parcel.readInt()) {
            0 -> DownloadStatus.ADDED
            1 -> DownloadStatus.QUEUED
            2 -> DownloadStatus.STARTED
            3 -> DownloadStatus.CONNECTING
            4 -> DownloadStatus.DOWNLOADING
            5 -> DownloadStatus.COMPLETED
            6 -> DownloadStatus.PAUSED
            7 -> DownloadStatus.CANCELLING
            8 -> DownloadStatus.CANCELLED
            9 -> DownloadStatus.DELETED
            10 -> DownloadStatus.REMOVED
            11 -> DownloadStatus.ERROR
            12 -> DownloadStatus.PROCESSING
            else -> DownloadStatus.UNKNOWN
        }
        createdAt = Date(parcel.readLong())
        metadata = parcel.readString()
        isImage = parcel.readInt() == 1
        isVideo = parcel.readInt() == 1
        // A value that does not read back as a Throwable leaves error null.
        error = parcel.readSerializable() as? Throwable
        isRegionDownloadable = parcel.readInt() == 1
        regionLength = parcel.readLong()
        regionStart = parcel.readLong()
        regionEnd = parcel.readLong()
        bandwidth = parcel.readLong()
        mediaUrl = parcel.readString()
        // If the map that is read cannot be cast, headers is left null.
        headers = parcel.readHashMap(HashMap::class.java.classLoader) as? Map<String, String>
        downloadFileUri = parcel.readParcelable(Uri::class.java.classLoader)
        isAudio = parcel.readInt() == 1
        // An audio flag written as false is still turned on when the mime type contains lowercase
        // "audio", matching the rule the mime type setter applies.
        if(!isAudio && downloadMimeType?.contains("audio",false) == true) {
            isAudio = true
        }
    }

    companion object CREATOR : Parcelable.Creator<DownloadUpdate> {
        /** A new update for a download request: every field the request carries, status UNKNOWN. */
        fun fromDownloadData(data: DownloadData): DownloadUpdate {
            // The order of assignments matters. The mime type and file setters set media flags
            // first, then isVideo and isImage are overwritten with the request's values, so a
            // request that says false clears a flag the setters set. isAudio keeps whatever the
            // setters derived.
            val update = DownloadUpdate()
            update.downloadUid = data.dataUid
            update.downloadUrl = data.downloadUrl
            update.downloadOriginalUrl = data.downloadOriginalUrl
            update.downloadTitle = data.title
            update.downloadMimeType = data.mimeType
            update.downloadThumb = data.thumb
            update.downloadGroupUid = data.dataGroupUid
            update.downloadGroupTitle = data.dataGroupTitle
            update.downloadFile = data.downloadFile
            // The request's Date object is assigned as it is, not copied.
            update.createdAt = data.createdAt
            update.metadata = data.metadata
            update.headers = data.headers
            update.isVideo = data.isVideo
            update.isImage = data.isImage
            update.isRegionDownloadable = data.regionDownloadable
            update.regionLength = data.regionLength
            update.regionStart = data.regionStart
            update.regionEnd = data.regionEnd
            update.bandwidth = data.bandwidth
            update.mediaUrl = data.mediaUrl
            return update
        }

        override fun createFromParcel(parcel: Parcel): DownloadUpdate {
            // Delegates to the Parcel constructor, so the field order defined by writeToParcel
            // applies here too.
            return DownloadUpdate(parcel)
        }

        override fun newArray(size: Int): Array<DownloadUpdate?> {
            // The array starts with every slot null, as the Parcelable array contract requires.
            return arrayOfNulls(size)
        }
    }


}
