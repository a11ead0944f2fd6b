package com.code.domain.app.model

import com.code.app.downloader.model.Dimensions
import java.io.Serializable

/**
 * One media item a data store resolved from a link: the file to download (mediaUrl), its thumbnail,
 * title and kind. A gallery, a carousel or an HLS master playlist has its items or variants in
 * children.
 *
 * Built either with the primary constructor (url is the display image, videoUrl the video when
 * there is one, so mediaUrl is the video for a video and the image otherwise and thumbUrl is the
 * image) or with [forUrl]. All properties are in the constructor so that copy() keeps them.
 */
data class MediaFile(
    var title: String = "",
    var url: String? = null,
    var videoUrl: String? = null,
    var dimensions: Dimensions = Dimensions(0, 0),
    var isVideo: Boolean = false,
    var isYoutube: Boolean = false,
    var description: String? = null,
    var id: String? = null,
    /** The file to download. */
    var mediaUrl: String? = if (!videoUrl.isNullOrEmpty()) videoUrl else url,
    var thumbUrl: String? = url,
    /** The separate audio (or overlay) stream that goes with mediaUrl, if any. */
    var mediaOverlayUrl: String? = null,
    /** The page the media is embedded from. */
    var link: String? = null,
    var parentTitle: String? = null,
    var resolution: String? = null,
    /** In milliseconds. */
    var duration: Long = 0,
    var bandwidth: Long = 0,
    var isAudio: Boolean = false,
    var isLiveStream: Boolean = false,
    var isEmbedded: Boolean = false,
    var isMasterFile: Boolean = false,
    var isResolutionVariants: Boolean = false,
    var isRegionDownloadable: Boolean = false,
    var children: List<MediaFile>? = null,
    /** The error met while resolving this item, if it was resolved only in part. */
    var error: Throwable? = null,
) : Serializable {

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
    @set:JvmName("setRegionDownloadableAlias")
    var regionDownloadable: Boolean
        get() = isRegionDownloadable
        set(value) { isRegionDownloadable = value }

    companion object {
        /** A media item whose file is [url], with [thumb] as its thumbnail. */
        @JvmStatic
        fun forUrl(url: String?, thumb: String?): MediaFile {
            return MediaFile(url = url).apply {
                mediaUrl = url
                thumbUrl = thumb
            }
        }
    }
}
