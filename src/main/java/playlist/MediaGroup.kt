package playlist

/**
 * One #EXT-X-MEDIA rendition of an HLS master playlist (an audio or subtitle group a variant
 * stream refers to by GROUP-ID), as VideoStreamResolver reads it.
 */
data class MediaGroup(
    val type: String,
    val groupId: String,
    val name: String,
    val uri: String = "",
)
