/*
 * Extends ExoPlayer's notification manager so that it posts under notification id 1876 on the
 * given channel, using the standard ExoPlayer control icons. Above API 23 the base class builds
 * the notifications. At API 23 and below this class builds its own collapsed and expanded
 * RemoteViews, with previous, play/pause and next buttons, title, artist, artwork and extra action
 * buttons. PlayerManager supplies the queue, current index, context and small icon, and
 * NotificationActionsProvider supplies the instance id and the custom actions.
 */
package com.code.app.mediaplayer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews
import androidx.core.graphics.drawable.IconCompat
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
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
    adapter: PlayerNotificationManager.MediaDescriptionAdapter,
    smallIconResId: Int
) : PlayerNotificationManager(
    context, channelId, 1876,
    adapter, listener, actions, smallIconResId,
    R.drawable.exo_notification_play, R.drawable.exo_notification_pause,
    R.drawable.exo_notification_stop, R.drawable.exo_notification_rewind,
    R.drawable.exo_notification_fastforward,
    R.drawable.exo_notification_previous, R.drawable.exo_notification_next,
    null
) {
    /**
     * At API 23 and below this returns null unless a valid queue item is current.
     */
    override fun createNotification(player: Player, builder: NotificationCompat.Builder?, ongoing: Boolean, largeIcon: Bitmap?): NotificationCompat.Builder? {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            super.createNotification(player, builder, ongoing, largeIcon)
        } else {
            if (largeIcon == null) {
                super.createNotification(player, builder, ongoing, largeIcon)
            }
            var notification: NotificationCompat.Builder? = null
            val currentPlayer = manager.currentPlayer
            val sizeQueue = manager.getQueueSize()
            // Without a current player the index is -1, which fails the range check below, so null
            // is returned.
            val index = if (currentPlayer != null) manager.getCurrentMediaIndex() else -1
            // For example, with a queue of 3, indices 0 to 2 pass and 3 fails. An idle player with
            // an empty timeline also yields no notification.
            if (index in 0 until sizeQueue && (player.playbackState != Player.STATE_IDLE || !player.currentTimeline.isEmpty)) {
                val appContext = manager.context
                notification = NotificationCompat.Builder(appContext, channelId)
                val mediaItem = manager.mediaQueue[if (manager.currentPlayer != null) manager.getCurrentMediaIndex() else -1]
                val packageName = appContext.packageName
                val customView = RemoteViews(packageName, R.layout.notification_view)
                val customViewExpanded = RemoteViews(packageName, R.layout.notification_view_expanded)
                // Without a bitmap, both album art views keep whatever image the layouts declare.
                if (largeIcon != null) {
                    customView.setImageViewBitmap(R.id.status_bar_album_art, largeIcon)
                    customViewExpanded.setImageViewBitmap(R.id.status_bar_album_art, largeIcon)
                }
                // instanceId is -1 until the provider's createCustomActions has run once. It
                // serves as the request code for every PendingIntent here, and the differing
                // intent actions keep the three broadcasts distinct.
                val instanceId = actions.instanceId
                // Android 12 and up require a mutability flag. FLAG_UPDATE_CURRENT replaces the
                // extras of an existing matching PendingIntent.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_UPDATE_CURRENT

                // Previous song
                val prevIntent = Intent("com.google.android.exoplayer.prev").setPackage(appContext.packageName)
                // The INSTANCE_ID extra tags the broadcast so the receiver can match it to this
                // notification manager instance.
                prevIntent.putExtra("INSTANCE_ID", instanceId)
                val prev = PendingIntent.getBroadcast(appContext, instanceId, prevIntent, flags)

                // Play/pause song
                val playIntent = Intent(if (player.isPlaying) "com.google.android.exoplayer.pause" else "com.google.android.exoplayer.play")
                    .setPackage(appContext.packageName)
                playIntent.putExtra("INSTANCE_ID", instanceId)
                // The play intent's action is fixed from isPlaying when the notification is built,
                // so the button toggles correctly only once the notification is rebuilt after a
                // state change.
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
                // Shows the pause icon while playing and the play icon otherwise, matching the
                // intent chosen above.
                customView.setImageViewResource(R.id.status_bar_play, icon)
                customViewExpanded.setImageViewResource(R.id.status_bar_play, icon)
                customView.setTextViewText(R.id.status_bar_track_name, mediaItem.title)
                customViewExpanded.setTextViewText(R.id.status_bar_track_name, mediaItem.title)
                val artist = mediaItem.artist
                // A null or empty artist leaves the layout's artist text unchanged.
                if (artist != null && artist.isNotEmpty()) {
                    customView.setTextViewText(R.id.status_bar_artist_name, artist)
                    customViewExpanded.setTextViewText(R.id.status_bar_artist_name, artist)
                }

                // Notification extra actions
                val enableActions = actions.getCustomActions(player)
                if (enableActions.isNotEmpty()) {
                    // Clears any children the expanded layout declares inside button_extras before
                    // the action buttons are added.
                    customViewExpanded.removeAllViews(R.id.button_extras)
                    // This call also stores instanceId in the provider again.
                    val customActions = actions.createCustomActions(appContext, instanceId)
                    for ((key, value) in customActions) {
                        if (enableActions.contains(key)) {
                            val button = RemoteViews(appContext.packageName, R.layout.notification_button)
                            // Actions from NotificationActionsProvider are created with icon 0,
                            // which leaves iconCompat null, so those buttons keep the button
                            // layout's own image.
                            val buttonIcon: IconCompat? = value.iconCompat
                            if (buttonIcon != null) {
                                button.setImageViewResource(R.id.button, buttonIcon.resId)
                            }
                            button.setOnClickPendingIntent(R.id.button, value.actionIntent)
                            customViewExpanded.addView(R.id.button_extras, button)
                        }
                    }
                }

                // Build 'compact' notification
                notification.setSmallIcon(manager.notificationIcon)
                notification.setCustomContentView(customView)

                // Build expanded notification
                notification.setCustomBigContentView(customViewExpanded)
                // There is no content intent, so tapping the notification body fires nothing.
                notification.setContentIntent(null)
                notification.setOngoing(ongoing)
            }
            notification
        }
    }
}
