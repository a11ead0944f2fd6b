/*
 * Builds a MediaFile from Instagram media info. The first argument supplies the URL, the video
 * data, the size, the id and the title. The optional second argument supplies only the
 * description.
 */
package app.mapper

import com.code.data.model.instagram.InstagramMediaInfo
import com.code.domain.app.model.MediaFile

object InstagramMediaMapper {

    /**
     * The title is the first caption edge's text with every literal "." turned into a space, e.g.
     * "Hi.there" becomes "Hi there"; it is empty when there is no caption.
     */
    fun toMediaFile(shortcode: InstagramMediaInfo, instagramMedia: InstagramMediaInfo?): MediaFile {
        val displayUrl = shortcode.displayUrl

        // Only checked against the YouTube pattern when no video url is set
        val isYoutube = shortcode.videoUrl.let { it.isNullOrEmpty() } && shortcode.videoUrl?.let {
            it matches "^(?:https?://)?(?:m\\.|www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$".toRegex()
        } == true

        return MediaFile(
            title = shortcode.caption?.edges?.firstOrNull()?.node?.text?.replace(".", " ") ?: "",
            url = displayUrl,
            videoUrl = shortcode.videoUrl,
            dimensions = shortcode.dimensions,
            isVideo = shortcode.isVideo,
            isYoutube = isYoutube,
            description = instagramMedia?.caption?.edges?.firstOrNull()?.node?.text,
            id = shortcode.id
        )
    }
}
