/*
 * Handles the notification's Stop button by stopping the running watcher and dropping its static
 * handle.
 */
package com.code.app.view.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AutoDownloadServiceActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Stop the running AutoDownloadService
        AutoDownloadService.instance?.stopSelf()
        AutoDownloadService.instance = null
    }
}
