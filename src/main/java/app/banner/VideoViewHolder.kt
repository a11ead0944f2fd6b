/*
 * Shows one video banner in a BannerPlayerView. bind sets the scale type, video and tap listener,
 * then applies playback for the primary flag. The adapter flags the current page through
 * setPrimary, which plays it and pauses the others, and recycle releases the player.
 */
package app.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import bannerapi.BannerHolderFactory
import bannermodel.BannerItem
import com.code.app.easybanner.view.BannerPlayerView
import instadownload.advanceddownloader.com.R

class VideoViewHolder(view: View) : BannerViewHolder<BannerItem?>(view) {
    @JvmField
    var playerView: BannerPlayerView? = view as? BannerPlayerView

    @JvmField
    var primary = false

    override fun bind(position: Int, item: Any?) {
        val videoItem = item as BannerItem
        if (playerView != null) {
            playerView!!.setScaleType(videoItem.scaleType)
            playerView!!.setVideo(videoItem.url)
            playerView!!.setOnClickListener(VideoClickListener(this, position, videoItem, playerView!!))
        }
        // A newly created holder is not primary yet, so this lowers and pauses it until the
        // adapter calls setPrimary(true).
        updatePlayback()
    }

    /**
     * The player is released before it is detached, so its resources are freed when the page is
     * destroyed.
     */
    override fun recycle() {
        if (playerView != null) {
            val player = playerView!!.player
            if (player != null) {
                player.release()
            }
            playerView!!.player = null
        }
        playerView = null
    }

    override fun setPrimary(primary: Boolean) {
        if (this.primary == primary) {
            return
        }
        this.primary = primary
        updatePlayback()
    }

    // The current page is raised and plays; the other pages are lowered and paused.
    fun updatePlayback() {
        if (primary) {
            if (playerView != null) {
                ViewCompat.setElevation(playerView!!, 10f)
                // Player calls are null-safe, so a view without a player only changes elevation.
                playerView!!.player?.play()
            }
        } else {
            if (playerView != null) {
                ViewCompat.setElevation(playerView!!, 0f)
                playerView!!.player?.pause()
                // Rewinding here makes the video start over when its page becomes current again.
                playerView!!.player?.seekToDefaultPosition()
            }
        }
    }

    class VideoHolderFactory : BannerHolderFactory<BannerItem?> {
        @JvmField
        val layoutId = R.layout.list_item_banner_video

        override fun create(inflater: LayoutInflater, container: ViewGroup): BannerViewHolder<BannerItem?> {
            val view = inflater.inflate(layoutId, container, false)
            return VideoViewHolder(view)
        }
    }
}
