package com.code.app.mediaplayer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews
import androidx.core.graphics.drawable.IconCompat
import c0.p
import com.google.android.exoplayer2.e1_2
import instadownload.advanceddownloader.com.R

/**
 * Builds customized media notification
 */
class MediaNotificationBuilder(
    private val channelId: String,
    listener: NotificationListener,
    private val actions: NotificationActionsProvider,
    private val manager: PlayerManager,
    context: Context,
    adapter: c9.f.c_2,
    smallIconResId: Int
) : c9.f(
    context, channelId, 1876,
    adapter, listener, actions, smallIconResId,
    R.drawable.exo_notification_play, R.drawable.exo_notification_pause,
    R.drawable.exo_notification_stop, R.drawable.exo_notification_rewind,
    R.drawable.exo_notification_fastforward,
    R.drawable.exo_notification_previous, R.drawable.exo_notification_next
) {
    override fun b(player: e1_2, builder: p?, ongoing: Boolean, largeIcon: Bitmap?): p? {
        // Newer versions use the stock notification; M and older get custom RemoteViews.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            super.b(player, builder, ongoing, largeIcon)
        } else {
            if (largeIcon == null) {
                super.b(player, builder, ongoing, largeIcon)
            }
            var notification: p? = null
            val currentPlayer = manager.currentPlayer
            val sizeQueue = manager.queueSize
            // With no current player the index is -1, so the range check fails and null is
            // returned.
            val index = if (currentPlayer != null) manager.currentWindowIndex else -1
            if (index in 0 until sizeQueue && (player.y() != 1 || !player.T().p())) {
                val appContext = manager.context
                notification = p(appContext, channelId)
                // Same index as checked above.
                val mediaItem = manager.mediaQueue[if (manager.currentPlayer != null) manager.currentWindowIndex else -1]
                val packageName = appContext.packageName
                val customView = RemoteViews(packageName, R.layout.notification_view)
                val customViewExpanded = RemoteViews(packageName, R.layout.notification_view_expanded)
                if (largeIcon != null) {
                    customView.setImageViewBitmap(R.id.status_bar_album_art, largeIcon)
                    customViewExpanded.setImageViewBitmap(R.id.status_bar_album_art, largeIcon)
                }
                val instanceId = actions.instanceId
                // Android 12 and later require a mutability flag.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_UPDATE_CURRENT

                // Previous song
                val prevIntent = Intent("com.google.android.exoplayer.prev").setPackage(appContext.packageName)
                prevIntent.putExtra("INSTANCE_ID", instanceId)
                val prev = PendingIntent.getBroadcast(appContext, instanceId, prevIntent, flags)

                // Play/pause song
                val playIntent = Intent(if (player.isPlaying) "com.google.android.exoplayer.pause" else "com.google.android.exoplayer.play")
                    .setPackage(appContext.packageName)
                playIntent.putExtra("INSTANCE_ID", instanceId)
                val play = PendingIntent.getBroadcast(appContext, instanceId, playIntent, flags)

                // Next song
                val nextIntent = Intent("com.google.android.exoplayer.next").setPackage(appContext.packageName)
                nextIntent.putExtra("INSTANCE_ID", instanceId)
                val next = PendingIntent.getBroadcast(appContext, instanceId, nextIntent, flags)

                // Setup click listeners
                customView.setOnClickPendingIntent(R.id.status_bar_play, play)
                customViewExpanded.setOnClickPendingIntent(R.id.status_bar_play, play)
                customView.setOnClickPendingIntent(R.id.status_bar_next, next)
                customViewExpanded.setOnClickPendingIntent(R.id.status_bar_next, next)
                customView.setOnClickPendingIntent(R.id.status_bar_prev, prev)
                customViewExpanded.setOnClickPendingIntent(R.id.status_bar_prev, prev)

                // Set icons and text
                val icon = if (player.isPlaying) R.drawable.exo_notification_pause else R.drawable.exo_notification_play
                customView.setImageViewResource(R.id.status_bar_play, icon)
                customViewExpanded.setImageViewResource(R.id.status_bar_play, icon)
                customView.setTextViewText(R.id.status_bar_track_name, mediaItem.title)
                customViewExpanded.setTextViewText(R.id.status_bar_track_name, mediaItem.title)
                val artist = mediaItem.artist
                // With no artist the layout's own text stays.
                if (artist != null && artist.isNotEmpty()) {
                    customView.setTextViewText(R.id.status_bar_artist_name, artist)
                    customViewExpanded.setTextViewText(R.id.status_bar_artist_name, artist)
                }

                // Notification extra actions
                val enableActions = actions.b(player)
                // With no enabled actions, button_extras is left untouched.
                if (enableActions.isNotEmpty()) {
                    // Cleared first so rebuilding does not duplicate buttons.
                    customViewExpanded.removeAllViews(R.id.button_extras)
                    val customActions = actions.c(instanceId, appContext)
                    for ((key, value) in customActions) {
                        // Only actions named by the host's playlist get a button.
                        if (enableActions.contains(key)) {
                            val button = RemoteViews(appContext.packageName, R.layout.notification_button)
                            val buttonIcon: IconCompat? = value.a()
                            // With no icon the button keeps its layout image.
                            if (buttonIcon != null) {
                                button.setImageViewResource(R.id.button, buttonIcon.d())
                            }
                            button.setOnClickPendingIntent(R.id.button, value.j)
                            customViewExpanded.addView(R.id.button_extras, button)
                        }
                    }
                }

                // Build 'compact' notification
                notification.F.icon = manager.notificationIcon
                notification.z = customView

                // Build expanded notification
                notification.A = customViewExpanded
                notification.g = null
                notification.g(0x2, ongoing)
            }
            // Null when the index is out of range or the player check fails.
            notification
        }
    }
}
