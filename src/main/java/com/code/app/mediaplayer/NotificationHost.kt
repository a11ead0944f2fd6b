package com.code.app.mediaplayer

import android.content.Intent
import model.MediaAction

/**
 * Supplies the custom notification actions used by [NotificationActionsProvider].
 */
interface NotificationHost {

    /**
     * Its action names decide which custom actions become buttons.
     */
    fun getPlaylist(): ArrayList<MediaAction>

    /**
     * Each entry becomes a broadcast PendingIntent keyed by its action string.
     */
    fun getCustomActions(): ArrayList<MediaAction>

    fun handleCustomAction(intent: Intent, action: String?)
}
