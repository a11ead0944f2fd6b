package com.code.app.mediaplayer

import android.graphics.drawable.BitmapDrawable
import com.google.android.exoplayer2.e1_2
import com.google.android.exoplayer2.o_2
import model.MediaItem

/**
 * Playback control contract. Listeners register by three separate routes: addListener, addCallback
 * and the string-keyed setListener.
 */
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
     * The queue is untyped (ArrayList<*>), so element types are not checked at compile time, while
     * getQueue returns List<MediaItem>.
     */
    fun prepareQueue(
        queue: ArrayList<*>,
        startIndex: Int? = null,
        positionMs: Long = -9223372036854775807L,
        playWhenReady: Boolean = false,
    )

    fun play()
    fun pause()
    fun stop()
    fun release()
    fun fastForward()
    fun rewind()
    fun skipNext()
    fun skipPrevious()
    /**
     * This only turns repeat on or off, so RepeatMode.ONE cannot be chosen here, and getRepeatMode
     * reports a plain Int, not a RepeatMode.
     */
    fun setRepeatEnabled(repeat: Boolean)
    fun getQueue(): List<MediaItem>
    fun getCurrentIndex(): Int
    fun getItem(index: Int): MediaItem?
    fun getRepeatMode(): Int
    fun getPosition(): Long
    fun getDuration(): Long

    fun isPlaying(): Boolean

    /**
     * The volume is given as a Float, but PlayerListener.onVolumeChanged reports an Int.
     */
    fun setVolume(
        volume: Float,
        animate: Boolean = false,
        duration: Long = 2500L, onStart: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    )

    fun addListener(listener: PlayerEventListener)
    fun removeListener(listener: PlayerEventListener)
    fun addCallback(listener: PlayerViewSwitcher)
    fun removeCallback(listener: PlayerViewSwitcher)
    fun setListener(key: String, listener: PlayerListener)

    interface PlayerListener {
        fun onPrepared()
        fun onPlay()
        fun onPause()
        fun onSeek()
        fun onStop()
        fun onRelease()
        fun onProgress(currentTime: Long, length: Long)
        fun onStateChanged(state: PlaybackState)
        // This is a query the player makes of the listener, not an event.
        fun isLooping(): Boolean
        fun onBuffering()
        fun onVolumeChanged(volume: Int)
    }

    interface MetadataProvider {
        fun getMetadata(): Map<*, *>
    }

    interface MediaPlayerCallback {
        fun onMediaItemChanged(mediaItem: e1_2, reason: Boolean)
        fun onMetadataReady(metadata: o_2, item: MediaItem?, artwork: BitmapDrawable?)
        fun onActionPerformed()
    }
}
