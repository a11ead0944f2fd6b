package mappers

import android.content.SharedPreferences
import com.code.app.downloader.model.Dimensions
import com.code.data.model.pinterest.PinterestImage
import com.code.data.model.pinterest.PinterestPin
import com.code.data.model.pinterest.PinterestVideoContainer
import com.code.domain.app.model.MediaFile

/**
 * Turns the pins of a Pinterest page into media files (PinResponseMapper builds carousels and story
 * pins from these pieces). AppComponent builds it with the app's shared preferences.
 */
class PreferenceMapper(val preferences: SharedPreferences) {

    /**
     * The entry that holds a carousel's or a story's pages as children: the pin's text, link and
     * id, with its image as thumbnail and nothing of its own to download.
     */
    fun mapPinParent(pin: PinterestPin): MediaFile {
        val image = largestImage(pin.images)
        return MediaFile().apply {
            title = pinTitle(pin)
            thumbUrl = image?.url
            dimensions = Dimensions(image?.width ?: 0, image?.height ?: 0)
            fillPin(this, pin)
        }
    }

    /**
     * A single pin: its video when it has a playable one, else its image. A video pin whose video
     * has no URL (an embedded one) keeps an empty mediaUrl, with the image as thumbnail.
     */
    fun mapPin(pin: PinterestPin): MediaFile {
        val video = pin.videos?.let { mapVideo(it) }
        val mediaFile = when {
            video != null -> video.apply {
                if (thumbUrl.isNullOrEmpty()) thumbUrl = largestImage(pin.images)?.url
            }

            pin.isVideo || pin.videos != null -> MediaFile(isVideo = true).apply {
                thumbUrl = largestImage(pin.images)?.url
            }

            else -> mapImages(pin.images, true) ?: MediaFile()
        }
        mediaFile.title = pinTitle(pin)
        fillPin(mediaFile, pin)
        return mediaFile
    }

    /**
     * An image from the sizes Pinterest lists ("236x", "736x", "orig"...). With [original] the
     * uploaded file ("orig") is taken when listed; otherwise, or when it is missing, the largest
     * size. Null when no size has a URL.
     */
    fun mapImages(images: Map<String, PinterestImage>?, original: Boolean): MediaFile? {
        val image = (if (original) images?.get(ORIGINAL_IMAGE)?.takeIf { !it.url.isNullOrEmpty() } else null)
            ?: largestImage(images)
            ?: return null
        return MediaFile(url = image.url, dimensions = Dimensions(image.width, image.height))
    }

    /**
     * The video of a pin or story page. A file format (mp4) is preferred over an HLS playlist, and
     * among them the largest frame. Null when no format has a URL.
     */
    fun mapVideo(container: PinterestVideoContainer): MediaFile? {
        val videos = container.videoList?.values?.filter { !it.url.isNullOrEmpty() }.orEmpty()
        val (playlists, files) = videos.partition { it.url!!.substringBefore('?').endsWith(".m3u8") }
        val video = files.maxByOrNull { it.width * it.height }
            ?: playlists.maxByOrNull { it.width * it.height }
            ?: return null
        return MediaFile(
            url = video.thumbnail,
            videoUrl = video.url,
            dimensions = Dimensions(video.width, video.height),
            isVideo = true,
            duration = video.duration,
        )
    }

    /** Adds [mediaFile] when there is one and it has something to download. */
    fun addMediaFile(mediaFiles: MutableList<MediaFile>, mediaFile: MediaFile?) {
        if (mediaFile != null && !mediaFile.mediaUrl.isNullOrEmpty()) {
            mediaFiles.add(mediaFile)
        }
    }

    private fun fillPin(mediaFile: MediaFile, pin: PinterestPin) {
        mediaFile.id = pin.id
        mediaFile.description = pin.description
        mediaFile.link = pin.link
        mediaFile.parentTitle = mediaFile.title
    }

    /** The pin's title, else its grid title, else empty; dots become spaces as in the other mappers. */
    private fun pinTitle(pin: PinterestPin): String =
        (pin.title?.takeIf { it.isNotBlank() } ?: pin.gridTitle ?: "").trim().replace(".", " ")

    private fun largestImage(images: Map<String, PinterestImage>?): PinterestImage? =
        images?.values?.filter { !it.url.isNullOrEmpty() }?.maxByOrNull { it.width * it.height }

    private companion object {
        const val ORIGINAL_IMAGE = "orig"
    }
}
