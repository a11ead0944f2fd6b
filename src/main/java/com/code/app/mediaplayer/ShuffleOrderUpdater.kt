/*
 * Runs as a Runnable that applies a new shuffle order to the shared concatenating source and then
 * seeks to the given window. Any exception is logged rather than rethrown.
 */
package com.code.app.mediaplayer

import timber.log.Timber

import com.google.android.exoplayer2.source.ShuffleOrder

/**
 * Update shuffle order and continue playback
 */
class ShuffleOrderUpdater(private val manager: PlayerManager,
                          private val playWhenReady: Boolean,
                          private val shuffleOrder: ShuffleOrder.DefaultShuffleOrder,
                          private val windowIndex: Int) : Runnable {
    override fun run() {
        try {
            manager.exoPlayer?.playWhenReady = playWhenReady
            // The order is set while holding the source's monitor, after playWhenReady is set and
            // before the seek.
            manager.concatenatingMediaSource.run { synchronized(this) { setShuffleOrder(shuffleOrder) } }
            // Position left unset
            manager.seekToWindow(-9223372036854775807L, windowIndex, true)
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }
}
