/*
 * Builds and posts download notifications on fixed channel ids that also serve as group keys.
 * There are three kinds: one summary with progress and pause-all and resume-all actions, a failure
 * notice with a retry action, and a completion notice. Each starts from buildNotification, which
 * applies icons, sound, vibration and lights from DownloadConfig. Failure and completion notices
 * use the download id as notification id, so a later one for the same download replaces the
 * earlier. The instance keeps the last summary builder so that an empty list can turn the summary
 * dismissible.
 */
package com.code.app.downloader.manager

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import instadownload.advanceddownloader.com.R
import java.io.File
import java.util.Locale
import timber.log.Timber
import app.downloader.client.formatFileSize

/**
 * Posts download summary, completion and failure notifications
 */
class NotificationHelper {

    companion object {

        /**
         * Every summary post uses this id, so each call replaces the previous summary instead of
         * adding another.
         */
        private const val NOTIF_DOWNLOAD_SUMMARY_ID = 3495

        /**
         * Opens the app's launch activity with action "action_download_list"; the !! throws if the
         * package has no launch intent. API 31 and up requires a mutability flag, so
         * FLAG_IMMUTABLE is passed there.
         */
        fun createListPendingIntent(context: Context): PendingIntent {
            val launchIntent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            launchIntent.action = "action_download_list"
            return PendingIntent.getActivity(
                context, 0, launchIntent,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else 0
            )
        }

        /**
         * Build the base notification which can be used for summary, progress, success
         */
        fun buildNotification(
            context: Context, config: DownloadConfig,
            isOngoing: Boolean, title: String,
            message: String, vibrate: Boolean,
            ringTone: String?, largeIcon: Bitmap?,
            contentIntent: PendingIntent?, channel: String
        ): NotificationCompat.Builder {
            val builder = NotificationCompat.Builder(context, channel)

            try {
                var smallIconDrawableId: Int
                try {
                    val packageName: String = context.packageName
                    // The icon is looked up by resource name at runtime. A lookup that returns 0
                    // or throws falls back to NotificationCompat.BADGE_ICON_NONE, and any failure
                    // in setSmallIcon is only logged.
                    smallIconDrawableId = context.resources.getIdentifier("ic_stat_onesignal_default", "drawable", packageName)
                    if (smallIconDrawableId == 0) {
                        smallIconDrawableId = NotificationCompat.BADGE_ICON_NONE
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    smallIconDrawableId = NotificationCompat.BADGE_ICON_NONE
                }
                builder.setSmallIcon(smallIconDrawableId)
            } catch (e: Throwable) {
                Timber.e(e)
            }

            try {
                val largeIconBitmapRes = context.resources
                var largeIconRes: Int
                try {
                    val packageName: String = context.packageName
                    // The builder's large icon comes from the launcher drawable looked up by name,
                    // not from the largeIcon parameter, which only feeds the big-picture style
                    // below.
                    largeIconRes = context.resources.getIdentifier("ic_launcher", "drawable", packageName)
                    if (largeIconRes == 0) {
                        largeIconRes = NotificationCompat.BADGE_ICON_NONE
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    largeIconRes = NotificationCompat.BADGE_ICON_NONE
                }

                builder.setLargeIcon(BitmapFactory.decodeResource(largeIconBitmapRes, largeIconRes))
            } catch (e: Throwable) {
                Timber.e(e)
            }

            builder.setChannelId(channel)
            builder.setContentTitle(title)
            builder.setContentText(message)
            // The channel id doubles as the group key, so notifications posted on one channel are
            // grouped together.
            builder.setGroup(channel)

            builder.setOnlyAlertOnce(true)

            builder.setContentIntent(contentIntent)

            builder.setOngoing(isOngoing)
            builder.setAutoCancel(!isOngoing)
            // A supplied bitmap switches to BigPictureStyle, with the title and message reused as
            // its expanded title and summary.
            if (largeIcon != null) {
                val style = NotificationCompat.BigPictureStyle()
                style.bigPicture(largeIcon)
                style.setBigContentTitle(title)
                style.setSummaryText(message)

                builder.setStyle(style)
            }
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            // The vibrate flag also governs sound. When true, an empty or null ringTone uses the
            // default notification sound, any other string is parsed as a URI, and vibration needs
            // config.enableVibration too. When false, the notification is silent.
            if (vibrate) {
                val defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                builder.setSound(if (TextUtils.isEmpty(ringTone)) defaultRingtone else Uri.parse(ringTone))
                if (config.enableVibration) {
                    // The pattern alternates off and on in milliseconds: no delay, vibrate 500,
                    // pause 500, vibrate 300, pause 150.
                    builder.setVibrate(longArrayOf(0, 500, 500, 300, 150))
                }
            } else {
                builder.setSound(null)
            }
            if (config.enableLight) {
                builder.setLights(Color.BLUE, 500, 500)
            }

            return builder
        }

        /**
         * Posts nothing unless both the general and the failure notification switches are on; the
         * message is the download title, or empty text if there is none.
         */
        fun showDownloadFailed(context: Context, config: DownloadConfig, update: DownloadUpdate) {
            if (!config.showNotification || !config.showNotificationFailed) {
                return
            }

            val builder = buildNotification(
                context, config, false, context.getString(R.string.title_download_fail),
                update.downloadTitle ?: "", true, config.ringtoneFail, null, createListPendingIntent(context), "download_fail"
            )
            if (config.enableLight) {
                builder.setLights(Color.RED, 500, 500)
            }

            val downloadId: Int = update.downloadId
            val title: String = context.getString(R.string.btn_retry)
            val requestCode: Int = update.downloadId

            val intent = Intent("download_action_retry")

            // Setting the type to the id makes each download's intent differ under
            // Intent.filterEquals. The broadcast PendingIntents all use request code 0, so this
            // keeps them distinct; download 42, for example, gets type "42".
            intent.type = requestCode.toString()
            intent.putExtra("download_id", requestCode)
            intent.putExtra("notification_id", downloadId)
            intent.setClass(context, DownloadNotificationControlReceiver::class.java)
            val actionPendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else 0
            )
            builder.addAction(R.drawable.ic_download_black_20dp, title, actionPendingIntent)
            Timber.i("Notification fail %d", update.downloadId)
            NotificationManagerCompat.from(context).notify(downloadId, builder.build())
        }
    }

    // holds the builder so that it can be updated
    private var notificationBuilder: NotificationCompat.Builder? = null

    /**
     * Shows the completion notification when completion notifications are on: the file name as
     * title, its folder as text, first without a picture and again with the thumbnail once Glide
     * has loaded it (ThumbnailTarget). Glide is started on the main thread.
     */
    fun showCompletedNotification(context: Context, config: DownloadConfig, update: DownloadUpdate) {
        if (!config.showNotification || !config.showNotificationCompleted) {
            return
        }
        // The title falls back to the file name when the download has no title; the folder path is
        // empty when the file has no parent.
        val file = File(update.downloadFile)
        val fileName = update.downloadTitle ?: file.name
        val folderPath = file.parent ?: ""
        Handler(Looper.getMainLooper()).post {
            try {
                Glide.with(context.applicationContext)
                    .load(update.displayFile)
                    .into(ThumbnailTarget(512, 256, this, context, config, update, fileName, folderPath))
            } catch (e: Throwable) {
                // If starting the Glide load throws, the notification is posted at once without a
                // picture.
                Timber.e(e)
                showDownloadComplete(context, config, update, fileName, folderPath, null)
            }
        }
    }

    /**
     * Checks no notification switches itself; showCompletedNotification checks them before its
     * fallback call here.
     */
    fun showDownloadComplete(
        context: Context, config: DownloadConfig,
        update: DownloadUpdate, title: String,
        message: String, largeIcon: Bitmap?
    ) {
        val ringTone = config.ringtoneComplete
        val uid: String = update.downloadUid
        val groupUid: String? = update.downloadGroupUid
        val mainActivityIntent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        mainActivityIntent.action = "action_download_completed"
        // All of these intents share one request code, so using the uid as type keeps each
        // download's PendingIntent distinct under Intent.filterEquals. The uid and group uid
        // extras are carried to the launch activity.
        mainActivityIntent.type = uid
        mainActivityIntent.putExtra("data_item_id", uid)
        mainActivityIntent.putExtra("data_collection_id", groupUid)
        val pending = PendingIntent.getActivity(
            context, -72159235, mainActivityIntent,
            if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else 0
        )
        val builder = buildNotification(
            context, config, false, title,
            message, true, ringTone, largeIcon,
            pending, "download_complete"
        )
        if (config.enableLight) {
            builder.setLights(Color.MAGENTA, 500, 500)
        }

        NotificationManagerCompat.from(context).notify(update.downloadId, builder.build())
    }

    /**
     * Counts downloads by status, totals their bytes and posts the summary under
     * NOTIF_DOWNLOAD_SUMMARY_ID. Returns that id with the built notification, or null for an empty
     * list.
     */
    fun showSummary(context: Context, config: DownloadConfig, downloads: List<DownloadUpdate>): Pair<Int, Notification>? {
        // On an empty list, the last summary, if one was ever built, is re-posted as non-ongoing
        // and auto-cancel so it can be dismissed. With no stored builder, nothing is posted.
        if (downloads.isEmpty()) {
            notificationBuilder?.let { builder ->
                builder.setAutoCancel(true)
                builder.setOngoing(false)
                NotificationManagerCompat.from(context).notify(NOTIF_DOWNLOAD_SUMMARY_ID, builder.build())
            }

            return null
        }

        val size: Int = downloads.size
        var activeDownloads = 0
        var queuedDownloads = 0
        var pausedDownloads = 0
        var failedDownloads = 0
        var totalDownloadBytes: Long = 0
        var totalDownloadSize: Long = 0
        for (download in downloads) {
            totalDownloadBytes += download.downloadedBytes
            totalDownloadSize += download.totalSize
            // Other statuses still count toward the total and the byte sums. For example, 5
            // downloads with 2 downloading and 1 queued show a total of 5 but only 3 across the
            // categories.
            when (download.status) {
                DownloadStatus.QUEUED -> queuedDownloads++
                DownloadStatus.DOWNLOADING -> activeDownloads++
                DownloadStatus.PAUSED -> pausedDownloads++
                DownloadStatus.ERROR -> failedDownloads++
                else -> {}
            }
        }

        // The summary stays undismissable only while at least one download is downloading; queued
        // or paused ones alone leave it dismissible.
        val ongoing = activeDownloads > 0
        val finalContentText = context.getString(
            R.string.message_download_summary,
            size, queuedDownloads, pausedDownloads,
            activeDownloads, failedDownloads,
            if (totalDownloadSize <= 0) "" else String.format(
                Locale.US, "%s / %s",
                formatFileSize(totalDownloadBytes), formatFileSize(totalDownloadSize)
            )
        )
        val title = context.getString(R.string.title_notification_download_status)
        val builder = buildNotification(
            context, config, ongoing, title, finalContentText,
            false, null, null, createListPendingIntent(context),
            "download_summary"
        ).apply {
            // Progress is in thousandths of the summed sizes, so 250 of 1000 bytes gives 250 of
            // 1000, or 25%. A total of zero or less shows 0, matching the empty size text in the
            // message.
            setProgress(1000, if (totalDownloadSize <= 0) 0 else ((totalDownloadBytes * 1000).toDouble() / totalDownloadSize).toInt(), false)

            var label: String = context.getString(R.string.btn_pause_all)

            // add pause all action
            var actionIntent = Intent("download_action_pause_all")
            actionIntent.setClass(context, DownloadNotificationControlReceiver::class.java)

            // Pause-all and resume-all share request code 0 but differ in action, so they remain
            // separate PendingIntents sent to DownloadNotificationControlReceiver.
            var pending = PendingIntent.getBroadcast(
                context, 0, actionIntent, if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else 0
            )
            addAction(R.drawable.ic_pause_20px, label, pending)

            label = context.getString(R.string.btn_resume_all)
            // add resume all action
            actionIntent = Intent("download_action_resume_all")
            actionIntent.setClass(context, DownloadNotificationControlReceiver::class.java)
            pending = PendingIntent.getBroadcast(
                context, 0, actionIntent,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else 0
            )

            this.addAction(R.drawable.ic_download_black_20dp, label, pending)
        }

        val progressNotification = builder.build()
        NotificationManagerCompat.from(context).notify(NOTIF_DOWNLOAD_SUMMARY_ID, progressNotification)
        notificationBuilder = builder

        return Pair(NOTIF_DOWNLOAD_SUMMARY_ID, progressNotification)
    }
}
