package com.code.app.mediaplayer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import c0.m_2
import com.google.android.exoplayer2.e1_2

class NotificationActionsProvider(private val host: NotificationHost) : c9.f.b_2 {

    var instanceId: Int = -1
        private set

    /**
     * Names of the actions to show, taken from the host's playlist in order.
     */
    override fun b(player: e1_2): ArrayList<String?> {
        return host.getPlaylist().mapTo(ArrayList()) { it.action }
    }

    override fun c(instanceId: Int, context: Context): HashMap<String?, m_2> {
        // Stored so MediaNotificationBuilder uses the same request code for its own intents; -1
        // until this runs.
        this.instanceId = instanceId
        return host.getCustomActions().associateTo(HashMap()) { action ->
            val intent = Intent(action.action).setPackage(context.packageName)
            intent.putExtra("INSTANCE_ID", instanceId)
            // All actions share one request code; PendingIntents differ by action string, and
            // FLAG_UPDATE_CURRENT refreshes the extras. Android 12 and later require a mutability
            // flag.
            val receiver = PendingIntent.getBroadcast(context, instanceId, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_UPDATE_CURRENT)
            // Keyed by action string, so a duplicate action keeps only its last entry.
            action.action to m_2(0, null, receiver)
        }
    }

    override fun a(player: e1_2?, action: String?, intent: Intent) {
        host.handleCustomAction(intent, action)
    }
}
