package com.code.app.mediaplayer

import timber.log.Timber

import k8.d0_2

/**
 * Update shuffle order and continue playback
 */
class ShuffleOrderUpdater(private val manager: PlayerManager,
                          private val playWhenReady: Boolean,
                          private val shuffleOrder: d0_2.a_2,
                          private val windowIndex: Int) : Runnable {
    override fun run() {
        // Order: set play state, replace the shuffle order under the source lock, then seek.
        try {
            manager.exoPlayer?.l(playWhenReady)
            manager.concatenatingMediaSource.run { synchronized(this) { L(shuffleOrder) } }
            // Position left unset
            manager.seekTo(-9223372036854775807L, windowIndex, true)
        } catch (e: Throwable) {
            // Errors are not rethrown, so a failure only ends this run.
            Timber.e(e)
        }
    }
}
