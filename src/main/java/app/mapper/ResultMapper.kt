package app.mapper

import android.content.SharedPreferences
import com.code.app.downloader.model.Dimensions
import com.code.data.model.pinterest.PinterestImage
import com.code.data.model.pinterest.PinterestPin
import com.code.data.model.pinterest.PinterestVideoContainer
import com.code.domain.app.model.MediaFile

/**
 * Turns Pinterest pins (PinterestService.mapper, PinResponseMapper) into MediaFiles. Which size of
 * a pin's image is taken follows the "prefer_image_size_max" preference: the largest size when it
 * is on (the default), else the 736-wide size when the pin has it.
 */
class ResultMapper(private val preferences: SharedPreferences) {

    /**
     * The pin as the parent of its carousel slots or story pages: its title, text, link and cover
     * image. The caller adds the children.
     */
    fun mapPinParent(pin: PinterestPin): MediaFile {
        val mediaFile = mapImages(pin.images, preferMaxSize()) ?: MediaFile()
        return withPinInfo(mediaFile, pin)
    }

    /**
     * One pin or one carousel slot: its video when it has one, else its image. A video pin keeps
     * the image as thumbnail when the video has none.
     */
    fun mapPin(pin: PinterestPin): MediaFile {
        val image = mapImages(pin.images, preferMaxSize())
        val mediaFile = pin.videos?.let { mapVideo(it) } ?: image ?: MediaFile()
        if (mediaFile.isVideo && mediaFile.thumbUrl.isNullOrEmpty()) {
            mediaFile.thumbUrl = image?.thumbUrl
        }
        return withPinInfo(mediaFile, pin)
    }

    /**
     * An image from its sizes: the largest when [largest] is set, else the 736-wide one when
     * present. Null when no size has a URL.
     */
    fun mapImages(images: Map<String, PinterestImage>?, largest: Boolean): MediaFile? {
        val sizes = images?.filterValues { !it.url.isNullOrEmpty() }
        if (sizes.isNullOrEmpty()) return null
        val image = (if (largest) null else sizes[SIZE_736])
            ?: sizes.values.maxByOrNull { it.width.toLong() * it.height }!!
        return MediaFile(url = image.url, dimensions = Dimensions(image.width, image.height))
    }

    /**
     * A video from its formats: a direct file before an HLS playlist, then the largest frame. With
     * no usable format the file is a video without a URL, which the caller may replace by its
     * link.
     */
    fun mapVideo(video: PinterestVideoContainer): MediaFile {
        val best = video.videoList?.values
            ?.filter { !it.url.isNullOrEmpty() }
            ?.sortedWith(compareBy({ isPlaylist(it.url!!) }, { -(it.width.toLong() * it.height) }))
            ?.firstOrNull()
            ?: return MediaFile(isVideo = true)
        return MediaFile(
            url = best.thumbnail,
            videoUrl = best.url,
            dimensions = Dimensions(best.width, best.height),
            isVideo = true,
            duration = best.duration
        )
    }

    /**
     * Adds [mediaFile] to [mediaFiles] when it has a file to download.
     */
    fun addMediaFile(mediaFiles: MutableList<MediaFile>, mediaFile: MediaFile?) {
        if (mediaFile != null && !mediaFile.mediaUrl.isNullOrEmpty()) mediaFiles.add(mediaFile)
    }

    private fun withPinInfo(mediaFile: MediaFile, pin: PinterestPin): MediaFile {
        mediaFile.title = pin.title?.takeIf { it.isNotBlank() }
            ?: pin.gridTitle?.takeIf { it.isNotBlank() }
            ?: ""
        mediaFile.description = pin.description
        mediaFile.id = pin.id
        mediaFile.link = pin.link
        return mediaFile
    }

    private fun preferMaxSize(): Boolean = preferences.getBoolean(PREF_PREFER_IMAGE_SIZE_MAX, true)

    private fun isPlaylist(url: String): Boolean = url.substringBefore('?').endsWith(".m3u8")

    companion object {
        /** The key of the settings entry "prefer_image_size_max". */
        const val PREF_PREFER_IMAGE_SIZE_MAX = "prefer_image_size_max"
        private const val SIZE_736 = "736x"
    }
}
