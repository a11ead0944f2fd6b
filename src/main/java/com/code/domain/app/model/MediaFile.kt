package com.code.domain.app.model

import com.code.app.downloader.model.Dimensions
import java.io.Serializable

/**
 * One media item found at a url: its download url (mediaUrl), thumbnail and details, and for a
 * post with several items or streams, the items in children.
 */
class MediaFile() : Serializable {

    var id: String? = null
    var title: String = ""
    var parentTitle: String? = null
    var description: String? = null
    var mediaUrl: String? = null
    var thumbUrl: String? = null
    var mediaOverlayUrl: String? = null
    /** Page the media is embedded from (e.g. a YouTube link). */
    var link: String? = null
    var resolution: String? = null
    var dimensions: Dimensions = Dimensions(0, 0)
    var duration: Long = 0
    var bandwidth: Long? = null
    var error: String? = null
    var isVideo: Boolean = false
    var isAudio: Boolean = false
    var isYoutube: Boolean = false
    var isEmbedded: Boolean = false
    var isLiveStream: Boolean = false
    var isMasterFile: Boolean = false
    var isResolutionVariants: Boolean = false
    var regionDownloadable: Boolean = false
    var children: List<MediaFile>? = null

    /**
     * For a post given as its display image and, for a video, its video url: a video with a video
     * url downloads that url, anything else the display url; the display url is the thumbnail.
     */
    constructor(
        title: String,
        url: String?,
        videoUrl: String?,
        dimensions: Dimensions?,
        isVideo: Boolean,
        isYoutube: Boolean,
        description: String?,
        id: String?
    ) : this() {
        this.title = title
        this.mediaUrl = if (isVideo && !videoUrl.isNullOrEmpty()) videoUrl else url
        this.thumbUrl = url
        if (dimensions != null) this.dimensions = dimensions
        this.isVideo = isVideo
        this.isYoutube = isYoutube
        this.description = description
        this.id = id
    }

    // Second names some callers use for the flags above.
    @set:JvmName("setVideoAlias")
    var video: Boolean
        get() = isVideo
        set(value) { isVideo = value }
    @set:JvmName("setAudioAlias")
    var audio: Boolean
        get() = isAudio
        set(value) { isAudio = value }
    @set:JvmName("setYoutubeAlias")
    var youtube: Boolean
        get() = isYoutube
        set(value) { isYoutube = value }
    @set:JvmName("setEmbeddedAlias")
    var embedded: Boolean
        get() = isEmbedded
        set(value) { isEmbedded = value }
    @set:JvmName("setRegionDownloadableFlagAlias")
    var isRegionDownloadable: Boolean
        get() = regionDownloadable
        set(value) { regionDownloadable = value }

    /** A field-by-field copy; children are shared, not copied. */
    fun copy(): MediaFile {
        val other = MediaFile()
        other.id = id
        other.title = title
        other.parentTitle = parentTitle
        other.description = description
        other.mediaUrl = mediaUrl
        other.thumbUrl = thumbUrl
        other.mediaOverlayUrl = mediaOverlayUrl
        other.link = link
        other.resolution = resolution
        other.dimensions = dimensions
        other.duration = duration
        other.bandwidth = bandwidth
        other.error = error
        other.isVideo = isVideo
        other.isAudio = isAudio
        other.isYoutube = isYoutube
        other.isEmbedded = isEmbedded
        other.isLiveStream = isLiveStream
        other.isMasterFile = isMasterFile
        other.isResolutionVariants = isResolutionVariants
        other.regionDownloadable = regionDownloadable
        other.children = children
        return other
    }

    override fun toString(): String = "MediaFile(id=$id, title=$title, mediaUrl=$mediaUrl, children=${children?.size})"

    companion object {
        /** A media file downloading url, with thumb as its thumbnail. */
        @JvmStatic
        fun forUrl(url: String?, thumb: String?): MediaFile {
            val mediaFile = MediaFile()
            mediaFile.mediaUrl = url
            mediaFile.thumbUrl = thumb
            return mediaFile
        }
    }
}
