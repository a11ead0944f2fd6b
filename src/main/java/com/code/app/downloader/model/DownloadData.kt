/*
 * Carries one download's descriptive and transfer fields as a Parcelable. fromUpdate builds it
 * from a DownloadUpdate plus an explicit URL. Parceling works only if the parcel constructor reads
 * fields in exactly the order and types that writeToParcel writes them, so any new field must be
 * added at the same place in both.
 */
package com.code.app.downloader.model

import android.os.Parcel
import android.os.Parcelable
import com.code.app.downloader.model.DownloadUpdate
import java.util.Date

class DownloadData() : Parcelable {

    companion object CREATOR : Parcelable.Creator<DownloadData> {
        const val FIELD_UID = "data_uid"
        const val FIELD_TITLE = "data_title"
        const val FIELD_MIME_TYPE = "data_mime_type"
        const val FIELD_THUMB = "data_thumb"
        const val FIELD_GROUP_UID = "data_group_uid"
        const val FIELD_GROUP_TITLE = "data_group_title"
        const val FIELD_FILE_PATH = "data_file_folder_path"
        const val FIELD_CREATED_AT = "data_created_at"
        const val FIELD_METADATA = "data_metadata"
        const val FIELD_ORIGINAL_URL = "data_original_url"
        const val FIELD_IS_VIDEO = "data_is_video"
        const val FIELD_IS_IMAGE = "data_is_image"

        /**
         * Copies each matching field from the update, but takes downloadUrl from the argument.
         * createdAt is not copied and keeps the time at which this object was built.
         */
        fun fromUpdate(download: DownloadUpdate, downloadUrl: String): DownloadData {
            val downloadData = DownloadData()
            downloadData.dataUid = download.downloadUid
            downloadData.title = download.downloadTitle
            downloadData.mimeType = download.downloadMimeType
            downloadData.thumb = download.downloadThumb
            downloadData.dataGroupUid = download.downloadGroupUid
            downloadData.dataGroupTitle = download.downloadGroupTitle
            downloadData.downloadFile = download.downloadFile
            downloadData.downloadUrl = downloadUrl
            downloadData.downloadOriginalUrl = download.downloadOriginalUrl
            downloadData.metadata = download.metadata
            downloadData.headers = download.headers
            downloadData.isVideo = download.isVideo
            downloadData.isImage = download.isImage
            downloadData.regionDownloadable = download.isRegionDownloadable
            downloadData.regionLength = download.regionLength
            downloadData.regionStart = download.regionStart
            downloadData.regionEnd = download.regionEnd
            downloadData.bandwidth = download.bandwidth
            downloadData.mediaUrl = download.mediaUrl
            return downloadData
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that the Android
         * Parcelable system looks up to rebuild instances.
         */
        override fun createFromParcel(parcel: Parcel): DownloadData {
            return DownloadData(parcel)
        }

        override fun newArray(size: Int): Array<DownloadData?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * dataUid, downloadUrl and downloadFile are non-null and default to empty strings; the parcel
     * constructor maps a null read to "" for them.
     */
    var dataUid: String = ""

    var title: String? = null
    var mimeType: String? = null
    var thumb: String? = null

    var dataGroupUid: String? = null
    var dataGroupTitle: String? = null

    var downloadUrl: String = ""
    var downloadOriginalUrl: String? = null
    var downloadFile: String = ""
    var createdAt: Date = Date()

    var metadata: String? = null
    var headers: Map<String, String>? = null

    var isVideo: Boolean = false
    var isImage: Boolean = false

    /**
     * All property initializers, including the -1 defaults declared further down, run before this
     * body, so the parcel values overwrite them.
     */
    constructor(parcel: Parcel) : this() {
        dataUid = parcel.readString() ?: ""
        title = parcel.readString()
        mimeType = parcel.readString()
        thumb = parcel.readString()
        dataGroupUid = parcel.readString()
        dataGroupTitle = parcel.readString()
        downloadUrl = parcel.readString() ?: ""
        // A null original URL written to the parcel comes back as "", not null.
        downloadOriginalUrl = parcel.readString() ?: ""
        downloadFile = parcel.readString() ?: ""
        // The date travels as epoch milliseconds through Date.time.
        createdAt = Date(parcel.readLong())
        metadata = parcel.readString()
        // Map<String, String>: use HashMap to create object
        headers = parcel.readHashMap(HashMap::class.java.classLoader) as? Map<String, String>
        // Booleans are encoded as ints: 1 reads as true and any other value as false.
        isVideo = (parcel.readInt() == 1)
        isImage = (parcel.readInt() == 1)
        regionDownloadable = (parcel.readInt() == 1)
        regionLength = parcel.readLong()
        regionStart = parcel.readLong()
        regionEnd = parcel.readLong()

        bandwidth = parcel.readLong()

        mediaUrl = parcel.readString()
    }

    var regionDownloadable: Boolean = false

    var regionLength: Long = 0
    /**
     * regionStart, regionEnd and bandwidth default to -1, while regionLength defaults to 0.
     */
    var regionStart: Long = -1
        get() = field
        set(value) {
            field = value
        }

    var regionEnd: Long = -1
        get() = field
        set(value) {
            field = value
        }

    var bandwidth: Long = -1
        get() = field
        set(value) {
            field = value
        }

    var mediaUrl: String? = null

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dataUid)
        dest.writeString(title)
        dest.writeString(mimeType)
        dest.writeString(thumb)
        dest.writeString(dataGroupUid)
        dest.writeString(dataGroupTitle)
        dest.writeString(downloadUrl)
        dest.writeString(downloadOriginalUrl)
        dest.writeString(downloadFile)
        dest.writeLong(createdAt.time)
        dest.writeString(metadata)
        // Pairs with readHashMap in the parcel constructor. The safe cast there gives null when
        // the read value is not a map.
        dest.writeMap(headers)
        dest.writeInt(if (isVideo) 1 else 0)
        dest.writeInt(if (isImage) 1 else 0)
        dest.writeInt(if (regionDownloadable) 1 else 0)
        dest.writeLong(regionLength)
        dest.writeLong(regionStart)
        dest.writeLong(regionEnd)
        dest.writeLong(bandwidth)
        dest.writeString(mediaUrl)
    }

}
