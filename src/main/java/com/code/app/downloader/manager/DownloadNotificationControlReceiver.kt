package com.code.app.downloader.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Receives the download notifications' buttons ("download_action_pause_all",
 * "download_action_resume_all", "download_action_retry" with "download_id" and
 * "notification_id") and hands each to DownloadService, which runs it on its manager.
 */
class DownloadNotificationControlReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        when (action) {
            DownloadService.ACTION_PAUSE_ALL, DownloadService.ACTION_RESUME_ALL, DownloadService.ACTION_RETRY -> {
                val serviceIntent = Intent(context, DownloadService::class.java)
                serviceIntent.action = action
                serviceIntent.putExtra("download_id", intent.getIntExtra("download_id", 0))
                serviceIntent.putExtra("notification_id", intent.getIntExtra("notification_id", 0))
                try {
                    context.startService(serviceIntent)
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }
        }
    }
}
