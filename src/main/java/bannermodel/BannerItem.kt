package bannermodel

import android.webkit.MimeTypeMap

/**
 * One page of the promotion banner pager: an image or a video at url. mode picks how it is scaled
 * (1: an image is cropped to fill, a video letterboxed; other values the reverse) and radius, when
 * set, rounds an image's corners (px).
 */
class BannerItem(val url: String) {

    enum class MediaType {
        IMAGE,
        VIDEO
    }

    /**
     * VIDEO when the url's file extension names a video type, otherwise IMAGE.
     */
    val type: MediaType = run {
        val path = url.substringBefore('?').substringAfterLast('/')
        val extension = if (path.contains('.')) path.substringAfterLast('.').lowercase() else ""
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (mimeType != null && mimeType.startsWith("video/")) MediaType.VIDEO else MediaType.IMAGE
    }

    var mode: Int = 0

    var radius: Int? = null

    /**
     * The holders' name for [mode].
     */
    val scaleType: Int
        get() = mode

    /**
     * The holders' name for [radius].
     */
    val cornerRadius: Int?
        get() = radius
}
