/*
 * Declares the contract for a queue-based media player: a MediaData queue with an optional start
 * index and position, transport controls, repeat toggling, volume ramps, notification setup and
 * listener registration. Playback events reach observers through PlayerListener, whose members all
 * have empty defaults. PlaybackState is what onStateChanged reports, and RepeatMode is what
 * getRepeatMode returns. Nothing here holds state; implementations own the queue, the listeners
 * and the player views registered through the switcher methods.
 */
package com.code.app.mediaplayer

import android.graphics.drawable.BitmapDrawable
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import model.MediaData

interface MediaPlayer {
    enum class RepeatMode {
        ALL,
        ONE,
        OFF
    }

    enum class PlaybackState {
        UNKNOWN,
        IDLE,
        BUFFERING,
        PLAYING,
        PAUSED,
        ENDED,
        ERROR
    }

    /**
     * startIndex is nullable, playWhenReady defaults to false and positionMs defaults to
     * Long.MIN_VALUE + 1, so a caller passing only the list gets playWhenReady false and no chosen
     * start index.
     */
    fun setQueue(
        list: ArrayList<MediaData>,
        startIndex: Int? = null,
        positionMs: Long = -9223372036854775807L,
        playWhenReady: Boolean = false,
    )

    fun setupNotification(channelId: String, actionHandler: NotificationHost?)
    fun useAlternateNotificationIcon()
    fun useAlternateLargeIcon()
    fun setHandleAudioFocus(handle: Boolean)
    fun disableFade()
    fun onPlayerStateUpdated()
    fun getQueueSize(): Int

    fun play()
    fun pause()
    fun stop()
    fun release()
    fun fastForward()
    fun rewind()
    fun skipNext()
    fun skipPrevious()
    fun setRepeatEnabled(repeat: Boolean)
    fun getQueue(): List<MediaData>
    fun getCurrentIndex(): Int
    fun getItem(index: Int): MediaData?
    fun getRepeatMode(): RepeatMode
    fun getCurrentPosition(): Long
    fun getDuration(): Long

    fun isPlaying(): Boolean

    /**
     * Defaults to an unanimated change with a 2500 ms duration; both callbacks are optional and
     * may be null.
     */
    fun animateVolume(
        targetVolume: Float,
        animated: Boolean = false,
        duration: Long = 2500L, onCancel: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    )

    fun addListener(listener: PlayerListener)
    fun removeListener(listener: PlayerListener)
    fun addPlayerViewSwitcher(playerViewSwitcher: PlayerViewSwitcher)
    fun removePlayerViewSwitcher(playerViewSwitcher: PlayerViewSwitcher)

    /**
     * Every event has an empty default, so a listener overrides only what it needs.
     */
    interface PlayerListener {
        fun onPrepared() {}
        fun onPlay() {}
        fun onPause() {}
        fun onSeek() {}
        fun onStop() {}
        fun onRelease() {}
        fun onProgress(currentTime: Long, length: Long) {}
        fun onStateChanged(state: PlaybackState) {}
        // A property rather than an event, defaulting to false for listeners that do not override
        // it.
        val isLooping: Boolean get() = false
        fun onBuffering() {}
        fun onVolumeChanged(volume: Int) {}
        fun onIndexChanged(index: Int) {}
        fun onError() {}
        fun onPlayerReset() {}
        fun onPlaybackModeChanged() {}
        fun onShuffleOrderChanged() {}
        fun onRenderedFirstFrame() {}
        fun onVideoSizeChanged() {}
        fun onSurfaceSizeChanged() {}
    }

    /**
     * Base class for listeners that react to a few events only.
     */
    abstract class PlaybackListener : PlayerListener

    interface MetadataProvider {
        fun getMetadata(): Map<*, *>?
    }

    interface MediaPlayerCallback {
        fun onMediaItemChanged(mediaItem: Player?, reason: Boolean)
        fun onMetadataReady(metadata: ExoPlayer?, item: MediaData, artwork: BitmapDrawable?)
        fun onActionPerformed()
    }
}
