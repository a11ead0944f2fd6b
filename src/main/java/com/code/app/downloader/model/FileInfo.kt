package com.code.app.downloader.model

import java.io.Serializable

/**
 * One file offered for download: its link, name, size, mime type and, for a stream or a post with
 * several files, its variants (stream qualities, formats) and children (the files of a group).
 * It is built from a link's headers (FileInfoResultHandler), from a playlist (FetchPlaylistParse,
 * PlaylistDownload) or by the site parsers, shown by the file list (FileInfoAdapter,
 * FileInfoBinding) and travels between processes as a Serializable ("download_file_info").
 */
class FileInfo(
    var url: String,
    /** Name that the link or playlist gives the file. */
    var name: String,
    /** Size in bytes, 0 when unknown. */
    var length: Long,
    var isImageOption: Boolean = false,
    var dimensions: Dimensions? = null,
    /** Mime type. */
    var type: String? = null,
    var thumbnail: String? = null,
    var pageTitle: String? = null,
    var referer: String? = null,
    var authCookie: String? = null,
    var qualityLabel: String? = null,
    var authHeader: String? = null,
    var autoExtractRange: Boolean = false,
    var isTrimmable: Boolean = false,
    var isRegionEditable: Boolean = false,
    var isSelected: Boolean = false,
    var isChecked: Boolean = false,
    var children: ArrayList<FileInfo>? = null,
    var selectedIndex: Int = 0,
    var isGroup: Boolean = false,
    var isCustomName: Boolean = false,
    var groupId: String? = null,
    var isExpanded: Boolean = false,
    /** Duration in milliseconds, 0 when unknown. */
    var duration: Long = 0L,
    /** Id of the file in the download engine that resolved it. */
    var engineUid: String? = null,
    /** Stream bandwidth from the playlist, 0 for plain files. */
    var bandwidth: Long = 0L,
    /** Separate audio rendition of a stream, when the playlist names one. */
    var audioUrl: String? = null
) : Serializable {

    /** Name the file is saved under; starts as [name]. */
    var fileName: String = name
    var displayName: String? = null
    var editedName: String? = null
    var hash: String? = null
    var sizeRange: String = ""
    var isVideo: Boolean = false
    var isAudio: Boolean = false
    var isYoutube: Boolean = false
    var isEmbedded: Boolean = false
    /** Validation message shown on the name field, null when the file is valid. */
    var error: String? = null
    /** Trim region in milliseconds. */
    var startTime: Long = 0L
    var endTime: Long = 0L
    // Read by the input dialog (listui): whether the trim region applies, whether the entry is a
    // folder, and why the site refused the media (a RestrictedMediaException keeps its auth data).
    var isTrimEnabled: Boolean = false
    var isDirectory: Boolean = false
    @Transient
    var errorCause: Throwable? = null
    /** Stream qualities or formats of the file; null when it has none. */
    var variants: List<FileInfo>? = null
    /** Whether the playlist gave bandwidths for its streams. */
    private var bandwidthKnown: Boolean = false

    var mimeType: String?
        get() = type
        set(value) { type = value }

    val mime: String?
        get() = type

    var fileSize: Long
        get() = length
        set(value) { length = value }

    val formats: List<FileInfo>?
        get() = variants

    val variations: List<FileInfo>?
        get() = variants

    val nameError: String?
        get() = error

    fun setStreams(streams: List<FileInfo>?) {
        variants = streams
    }

    fun setHasBandwidth(hasBandwidth: Boolean) {
        bandwidthKnown = hasBandwidth
    }

    fun hasBandwidth(): Boolean = bandwidthKnown

    fun hasSubFiles(): Boolean = !children.isNullOrEmpty()

    fun getSubFiles(): List<FileInfo>? = children

    /** Two entries of one playlist with the same link and bandwidth are the same stream. */
    fun uniqueKey(): String = "$url|$bandwidth"

    companion object {
        private const val serialVersionUID = 1L
    }
}
