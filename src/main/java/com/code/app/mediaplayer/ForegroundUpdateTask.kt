package com.code.app.mediaplayer

/**
 * PlayerManager's progressTask, run 500 ms after playback stops (the same body as the
 * PlayerManager branch, kind 4, of app.callbacks.TaskDispatcher, which R8 merged it into).
 */
class ForegroundUpdateTask(private val manager: PlayerManager) : Runnable {
    override fun run() {
        // Updates the foreground notification only while nothing is playing; a playing manager is
        // left untouched.
        if (!manager.isPlaying()) AudioPlayerService.NotificationHelper.updateForeground(false)
    }
}
