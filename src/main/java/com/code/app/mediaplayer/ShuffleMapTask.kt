package com.code.app.mediaplayer

import com.google.android.exoplayer2.Player
import timber.log.Timber

/**
 * PlayerManager's seekCheckTask: rebuilds shuffledWindows and windowToShuffled after the playlist
 * or the shuffle mode changed (the same body as the PlayerManager branch, kind 3, of
 * app.tasks.ActionTask, which R8 merged it into).
 */
class ShuffleMapTask(private val target: PlayerManager) : Runnable {
    override fun run() {
        // The flag is cleared before the rebuild. A failure below is only logged and is not
        // retried unless shuffledWindows is still empty.
        if (target.shuffledWindows.isEmpty() || target.playlistChanged) {
            target.playlistChanged = false

            try {
                val player = target.currentPlayer
                val shuffledWindows = if (player == null) {
                    // No player gives an empty order, which also empties windowToShuffled.
                    intArrayOf()
                } else {
                    val shuffleEnabled = target.exoPlayer?.shuffleModeEnabled ?: false
                    if (shuffleEnabled) {
                        // With an empty timeline an existing order is kept; otherwise the
                        // identity order is built.
                        if (player.currentTimeline.isEmpty) {
                            if (target.shuffledWindows.isNotEmpty()) {
                                target.shuffledWindows
                            } else {
                                IntArray(target.getQueueSize()) { it }
                            }
                        } else {
                            val shuffledWindows = IntArray(target.getQueueSize())
                            val timeline = player.currentTimeline
                            var i = 0
                            // The timeline is walked in shuffled play order until it ends or the
                            // array is full. Slots the walk never reaches keep the value 0.
                            var j = timeline.getFirstWindowIndex(true)
                            while (j != -1 && i < shuffledWindows.size) {
                                shuffledWindows[i++] = j
                                j = timeline.getNextWindowIndex(j, Player.REPEAT_MODE_OFF, true)
                            }
                            shuffledWindows
                        }
                    } else {
                        // Without shuffle the order is the identity, so 3 windows give [0, 1, 2].
                        IntArray(target.getQueueSize()) { it }
                    }
                }

                target.shuffledWindows = shuffledWindows
                // windowToShuffled is the inverse of shuffledWindows: [2, 0, 1] gives [1, 2, 0].
                target.windowToShuffled = IntArray(shuffledWindows.size)
                for (i in shuffledWindows.indices) {
                    target.windowToShuffled[shuffledWindows[i]] = i
                }

                for (listener in target.playerListeners) {
                    listener.onShuffleOrderChanged()
                }
                // -1 is passed when there is no current player.
                target.notifyIndexChanged(if (target.currentPlayer != null) target.getCurrentMediaIndex() else -1, true, true)
            } catch (error: Throwable) {
                Timber.e(error)
            }
        }
    }
}
