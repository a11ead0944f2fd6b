package com.code.app.mediaplayer

import timber.log.Timber

import android.app.Notification
import android.content.Intent
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * Listen to changes in the notification and update service according to it
 */
class NotificationListener(private val manager: PlayerManager) : PlayerNotificationManager.NotificationListener {
    override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
        // Only handle notifications of the local player
        if (manager.currentPlayer != manager.exoPlayer)
            return

        val context = manager.context

        // Store necessary parameters for later creation of the service
        AudioPlayerService.notificationId = notificationId
        AudioPlayerService.notification = notification

        // Start the service if not running
        try {
            // A null notification is stored but neither starts nor promotes the service.
            if (AudioPlayerService.instance == null && AudioPlayerService.notification != null) {
                val newServiceIntent = Intent(context, AudioPlayerService::class.java)
                // startService can throw while the app is in the background on Android 8 and
                // later; the catch below absorbs it.
                context.startService(newServiceIntent)
                AudioPlayerService.NotificationHelper.cancelNotification(context, 1543)
            } else if (AudioPlayerService.notification != null) {
                AudioPlayerService.NotificationHelper.cancelNotification(context, 1543)
                val instance = AudioPlayerService.instance
                // Promoted to foreground only while the app is not in the foreground.
                if (instance != null && !instance.isAppInForeground()) {
                    AudioPlayerService.instance?.startForegroundService()
                }
            }
        } catch (e: Throwable) {
            // Errors are not rethrown.
            Timber.e(e)
        }
    }

    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {}
}
