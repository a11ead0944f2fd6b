/*
 * Forwards playback progress to listeners: each ProgressTimerTask run posts a tick to the handler,
 * and the tick passes the player's position and duration to every registered listener.
 */
package com.code.app.mediaplayer

import android.os.Handler
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue

class ProgressTracker(
    private val mediaPlayer: MediaPlayer,
    private val handler: Handler,
    private val listeners: ConcurrentLinkedQueue<MediaPlayer.PlayerListener>
) {
    var timer: Timer? = null

    @Synchronized
    fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            // Posting moves the listener calls off the timer thread onto the handler's thread; a
            // tick already posted still runs after stopTimer.
            handler.post { onTimerTick() }
        }
    }

    private fun onTimerTick() {
        val position = mediaPlayer.getCurrentPosition()
        val duration = mediaPlayer.getDuration()
        listeners.forEach { listener ->
            listener.onProgress(position, duration)
        }
    }
}
