/*
 * Shows one MediaItem in a list cell, either as video in a StyledPlayerView or as an image loaded
 * with Glide. bind picks the view by item type. For videos it replaces any earlier PlayerManager
 * with a fresh one queued with just that item. setHighlighted starts or stops playback as the cell
 * becomes active or inactive, onPause and onResume follow the host's lifecycle, and onRecycled
 * frees the player shortly afterwards. The mute flag sits in the companion object, so every holder
 * shares it.
 */
package app.player

import android.opengl.GLSurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.net.toUri
import model.MediaData
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import app.ui.holder.ItemViewHolder
import com.bumptech.glide.Glide
import com.code.app.mediaplayer.PlayerConfig
import com.code.app.mediaplayer.PlayerManager
import com.code.app.mediaplayer.PlayerViewSwitcher
import com.google.android.exoplayer2.ui.StyledPlayerView
import instadownload.advanceddownloader.com.R

class PlayerViewHolder(
    view: View,
    internal val imageView: ImageView,
    internal val playerView: StyledPlayerView
) : ItemViewHolder(view), LifecycleListener {

    /**
     * The same instance is added to and removed from each player, so the removal in bind matches
     * an earlier add.
     */
    internal val playerListener = PlayerViewSwitcher(playerView, null)

    internal var player: PlayerManager? = null

    /**
     * Guards setHighlighted against repeated calls with the same value, and gates playback in
     * onResume.
     */
    internal var active: Boolean = false

    private var item: MediaItem? = null

    init {
        playerView.findViewById<ImageButton>(R.id.ibVolume).setOnClickListener {
            // Flips the shared flag but applies it only to this holder's player and button; other
            // holders pick it up on their next updateVolume.
            muted = !muted
            updateVolume()
        }
    }

    override fun bind(position: Int, item: Any?) {
        item as MediaItem
        this.item = item

        when (item.type) {
            MediaItem.TYPE_VIDEO -> {
                playerView.visibility = View.VISIBLE
                imageView.visibility = View.GONE

                // The previous player is detached and released before a new one is created, so
                // rebinding to another video does not leave the old player alive.
                player?.removePlayerViewSwitcher(playerListener)
                player?.release()
                player = PlayerManager(
                    imageView.context.applicationContext,
                    PlayerConfig.bufferSize,
                    PlayerConfig.priority,
                    handleAudioFocus = false,
                    backgroundPlayback = true
                ).apply {
                    skipNext()
                    setQueue(arrayListOf(
                        MediaData(item.title.hashCode(), item.title, item.url.toUri(), item.mimeType)
                    ))
                }
                player?.enableRepeatOne()
                player?.addPlayerViewSwitcher(playerListener)
                player?.seekToFirstQueued()
                // Applies the shared mute state to the freshly built player.
                updateVolume()
            }

            else -> {
                playerView.visibility = View.GONE
                imageView.visibility = View.VISIBLE

                ImageLoader.loadImage(imageView, item.url)
            }
        }
    }

    override fun onRecycled() {
        // Captures the current player now; 10 ms later it is released only if no bind has replaced
        // it in between, so a newer player is left alone.
        val recycled = player
        playerView.postDelayed({ if (player === recycled) { recycled?.release(); player = null } }, 10)
    }

    override fun setHighlighted(value: Boolean) {
        if (active == value) return
        active = value

        playerView.apply {
            hideController()
            // handled is true only when becoming active on a video item. Deactivating, or
            // activating a non-video item, takes the branch below, which pauses and rewinds the
            // player.
            val handled = when {
                active -> when (item?.type ?: 0) {
                    MediaItem.TYPE_VIDEO -> {
                        // A GLSurfaceView needs explicit onResume and onPause calls to start and
                        // stop its render thread.
                        if (videoSurfaceView is GLSurfaceView) {
                            (videoSurfaceView as GLSurfaceView).onResume()
                        }
                        this@PlayerViewHolder.player?.seekToStartPlay()
                        updateVolume()
                        true
                    }
                    else -> false
                }
                else -> false
            }

            if (!handled) {
                if (videoSurfaceView is GLSurfaceView) {
                    (videoSurfaceView as GLSurfaceView).onPause()
                }
                this@PlayerViewHolder.player?.pause()
                this@PlayerViewHolder.player?.seekToStart()
            }

            // The immersive full-screen flags are applied to both views only on activation.
            if (active) {
                systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                imageView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        }

    }

    fun updateVolume() {
        if (muted) {
            player?.muteAndSaveVolume()
        } else {
            player?.restoreVolume()
        }
        // The button's selected state mirrors the shared muted flag.
        playerView.findViewById<ImageButton>(R.id.ibVolume).isSelected = muted
    }

    override fun onPause() {
        player?.pause()
        if (playerView.videoSurfaceView is GLSurfaceView) {
            (playerView.videoSurfaceView as GLSurfaceView).onPause()
        }
    }

    override fun onResume() {
        player?.addPlayerViewSwitcher(playerListener)

        // Playback restarts only for the active holder with a non-empty queue; a null player
        // counts as a queue size of 0.
        if (active) {
            if ((player?.getQueueSize() ?: 0) > 0) {
                player?.play()
            }
        }

        if (playerView.videoSurfaceView is GLSurfaceView) {
            (playerView.videoSurfaceView as GLSurfaceView).onResume()
        }
    }

    companion object {
        /**
         * Process-wide and held only in memory; it starts unmuted.
         */
        var muted = false
    }

    internal object ImageLoader {

        /**
         * Glide scales the image to fit, cross-fades it in, and ties the request to imageView's
         * lifecycle.
         */
        fun loadImage(imageView: ImageView, url: String) {
            Glide.with(imageView)
                .load(url)
                .apply(RequestOptions().fitCenter())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }
    }
}
