/*
 * Bridges ExoPlayer's custom notification actions to a NotificationHost. The host's playlist names
 * the enabled actions, its custom actions become broadcast PendingIntents, and received actions
 * are passed back to the host.
 */
package com.code.app.mediaplayer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

class NotificationActionsProvider(private val host: NotificationHost) : PlayerNotificationManager.CustomActionReceiver {

    /**
     * Holds -1 until createCustomActions runs, then holds the instance id it was last given.
     */
    var instanceId: Int = -1
        private set

    override fun getCustomActions(player: Player): ArrayList<String> {
        return host.getPlaylist().mapTo(ArrayList()) { it.action }
    }

    override fun createCustomActions(context: Context, instanceId: Int): HashMap<String, NotificationCompat.Action> {
        this.instanceId = instanceId
        // Each action gets a broadcast limited to this package, with the instance id as request
        // code. Actions that share one action string collapse to the last one in the map.
        return host.getCustomActions().associateTo(HashMap()) { action ->
            val intent = Intent(action.action).setPackage(context.packageName)
            intent.putExtra("INSTANCE_ID", instanceId)
            val receiver = PendingIntent.getBroadcast(context, instanceId, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_UPDATE_CURRENT)
            action.action to NotificationCompat.Action(0, null, receiver)
        }
    }

    override fun onCustomAction(player: Player, action: String, intent: Intent) {
        host.handleCustomAction(intent, action)
    }
}
