package model

import android.net.Uri

/**
 * One item of the player's queue (written from its callers: PlayerManager, QueueDescriptionAdapter,
 * PlayerViewSwitcher, ArtworkLoadTarget, BannerPlayerView, PlayerViewHolder).
 */
data class MediaData(
    val id: Int,
    val title: String,
    val uri: Uri,
    val mimeType: String? = null,
    val artist: String = "",
    val duration: Long = 0L,
    val artwork: Any? = null,
    val headers: Map<String, String>? = null,
) {
    /**
     * The uri to hand to the player: a bare path (no scheme) is read as a local file.
     */
    fun getPlayableUri(): Uri {
        return if (uri.scheme.isNullOrEmpty() && uri.path != null) Uri.fromFile(java.io.File(uri.path!!)) else uri
    }
}
