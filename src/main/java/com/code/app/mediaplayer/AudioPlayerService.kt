/*
 * Keeps shared media playback running in the background as an unbound Android service. On creation
 * it takes the process-wide player from PlayerConfig and listens for its state changes. It also
 * watches activity resume and stop to refresh the player state. When playback starts while the app
 * is in the background, it enters the foreground with a notification, relays screen on/off
 * broadcasts and takes wake and Wi-Fi locks. Ended, idle and failed states drop the locks. The
 * static fields let other code reach the running service, and onDestroy schedules a restart if
 * audio is still playing.
 */
package com.code.app.mediaplayer

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.os.Process
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import timber.log.Timber

class AudioPlayerService : Service() {

    companion object {

        /**
         * Set in onCreate and cleared in teardown; NotificationHelper.updateForeground does
         * nothing while it is null.
         */
        var instance: AudioPlayerService? = null

        /**
         * Id passed to startForeground. 1543 is the default, and 0 is mapped to it.
         */
        var notificationId = 1543

        /**
         * When set, startForegroundService posts this notification instead of building its generic
         * one.
         */
        var notification: Notification? = null
    }

    object NotificationHelper {

        fun cancelNotification(context: Context, id: Int?) {
            NotificationManagerCompat.from(context).cancel(id ?: notificationId)
        }

        /**
         * Leaves the foreground state; passing true also removes the notification. With the
         * default id the notification is removed whatever is passed, so updateForeground(false)
         * with notificationId 1543 still cancels it. In that case both the current id and the
         * default are cancelled.
         */
        fun updateForeground(activity: Boolean) {
            (instance ?: return).also {
                var remove = activity
                if (notificationId == 1543) {
                    remove = true
                }
                it.stopForeground(remove)
                if (remove) {
                    cancelNotification(it, null)
                    cancelNotification(it, 1543)
                }

                Timber.d("AudioPlayerService stop foreground remove noti $remove $notificationId, $notification")
            }
        }
    }

    private var player: MediaPlayer? = null

    private var wakeLock: PowerManager.WakeLock? = null

    private var wifiLock: WifiManager.WifiLock? = null

    private val playerListener: PlayerListener by lazy { PlayerListener() }

    private val screenReceiver: ScreenStateReceiver by lazy { ScreenStateReceiver() }

    /**
     * Only resume and stop act here: each calls onPlayerStateUpdated on the current player, if
     * there is one.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            player?.onPlayerStateUpdated()
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            player?.onPlayerStateUpdated()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        instance = this

        // The player and its listener are set before the foreground start, so acquireLocks inside
        // startForegroundService already sees a non-null player.
        val player = PlayerConfig.getInstance(this)
        player.addListener(playerListener)
        this.player = player

        startForegroundService()

        // Unregistered in teardown.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        Timber.d("AudioPlayerService created")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundService()
        // START_STICKY asks the system to recreate the service after it is killed, and each start
        // command runs the foreground start again.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        Timber.d("AudioPlayerService task removed")

        // A paused or stopped player is released when the task is removed, while a playing one
        // keeps the service alive. With a null player the check gives null rather than false, so
        // nothing happens.
        if (player?.isPlaying() == false) {
            releasePlayer()
            teardown()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        Timber.d("AudioPlayerService destroyed")

        // While audio plays, the player is not released; an alarm starts this service again 3000
        // ms after now.
        if (player?.isPlaying() == true) {
            Timber.d("AudioPlayerService schedule restarting")
            val intent = Intent(applicationContext, AudioPlayerService::class.java)
            val pendingIntent = PendingIntent.getService(
                applicationContext,
                2212,
                intent,
                when {
                    // From Android 12 a PendingIntent must state its mutability; FLAG_ONE_SHOT
                    // lets it be sent only once.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
                    }
                    else -> {
                        PendingIntent.FLAG_ONE_SHOT
                    }
                }
            )
            val alarmManager = applicationContext.getSystemService(ALARM_SERVICE) as AlarmManager
            val triggerTime = System.currentTimeMillis() + 3000
            when {
                // From API 23, setExactAndAllowWhileIdle lets the alarm fire even in Doze; older
                // versions use plain set.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
                }
                else -> {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
                }
            }
        } else {
            releasePlayer()
        }

        // Runs in both branches, so the receiver, the locks, the lifecycle callbacks and the
        // static instance are cleared even when a restart is scheduled.
        teardown()
    }

    /**
     * Called from onCreate, from each onStartCommand and when playback starts in the background.
     * With an id of 0 or 1543 it returns early, so on that path no notification, screen receiver
     * or locks are set up.
     */
    internal fun startForegroundService() {
        var id = notificationId
        if (id == 0) {
            id = 1543
        }
        // The default id means no foreground notification is wanted
        if (id == 1543) {
            return
        }

        val notification = notification ?: NotificationCompat.Builder(
            this,
            getString(instadownload.advanceddownloader.com.R.string.notification_channel_id_player)
        )
            .setSmallIcon(PlayerConfig.iconOverride ?: 2131231437)
            .setContentTitle(getString(instadownload.advanceddownloader.com.R.string.app_name))
            .setContentText(getString(instadownload.advanceddownloader.com.R.string.message_media_player_init))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        startForeground(id, notification)

        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_SCREEN_ON)
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
            // A registration failure is only logged, so the locks below are still taken.
            registerReceiver(screenReceiver, intentFilter)
        } catch (e: Throwable) {
            Timber.e(e)
        }

        acquireLocks()

        Timber.d("AudioPlayerService start foreground")
    }

    /**
     * Takes a partial wake lock sized to the remaining playback, and takes a Wi-Fi lock only while
     * some queue item is streamed over the network.
     */
    private fun acquireLocks() {
        val player = this.player

        if (player != null) {
            try {
                // A new wake lock is created only when none is held, so repeated PLAYING states do
                // not stack acquisitions.
                if (wakeLock == null || wakeLock?.isHeld == false) {
                    val powerManager = applicationContext.getSystemService(
                        POWER_SERVICE
                    ) as PowerManager
                    wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "com.code.app.mediaplayer:wake_lock"
                    )
                    // The timeout is the remaining time plus one minute: a 240000 ms track at
                    // position 60000 gives 180000 + 60000 = 240000. If the sum is zero or less,
                    // 180000 ms is used instead.
                    var timeout = player.getDuration() - player.getCurrentPosition()
                    timeout += 60_000 // 1 minute
                    if (timeout <= 0) timeout = 180_000 // 3 minutes
                    wakeLock?.acquire(timeout)
                }
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }

        try {
            // Any item whose URI scheme starts with http marks the queue as online. An empty or
            // null queue counts as local, and then the Wi-Fi lock is dropped.
            val isOnline = player?.getQueue()?.any { it.uri.scheme?.startsWith("http") == true } == true
            if (isOnline) {
                if (wifiLock == null || wifiLock?.isHeld == false) {
                    val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                    wifiLock = wifiManager.createWifiLock(
                        WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                        "com.code.app.mediaplayer:wifi_lock"
                    )

                    wifiLock?.acquire()
                }
            } else {
                releaseWifiLock()
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    /**
     * Also drops the Wi-Fi lock, so a single call from the state listener releases both locks.
     */
    private fun releaseWakeLock() {
        try {
            wakeLock?.let {
                if (it.isHeld) {
                    it.release()
                    wakeLock = null
                }
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }

        releaseWifiLock()
    }

    private fun releaseWifiLock() {
        try {
            wifiLock?.let {
                if (it.isHeld) {
                    it.release()
                    wifiLock = null
                }
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    /**
     * The notification is cancelled under both the current id and the default id.
     */
    private fun releasePlayer() {
        stopForeground(true)

        NotificationHelper.cancelNotification(this, notificationId)
        NotificationHelper.cancelNotification(this, 1543)

        player?.removeListener(playerListener)
        player?.pause()
        player?.release()

        Timber.d("AudioPlayerService released media player")
    }

    /**
     * Undoes what onCreate and startForegroundService registered. When the early return skipped
     * the receiver registration, the unregister error is caught and logged.
     */
    private fun teardown() {
        try {
            unregisterReceiver(screenReceiver)
        } catch (e: Throwable) {
            Timber.e(e)
        }

        releaseWakeLock()

        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)

        player = null
        instance = null
    }

    /**
     * Looks for this class marked as foreground among running services; from Android 8
     * getRunningServices lists only the caller's own services.
     */
    private fun isServiceInForeground(): Boolean {
        val serviceClass = AudioPlayerService::class.java
        try {
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            @Suppress("DEPRECATION")
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (service.service.className == serviceClass.name) {
                    if (service.foreground) {
                        return true
                    }
                }
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }

        return false
    }

    /**
     * Finds this process by pid; a null list from the system is treated as empty.
     */
    internal fun findAppProcessInfo(): ActivityManager.RunningAppProcessInfo? {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        try {
            for (process in manager.runningAppProcesses ?: emptyList()) {
                if (process.pid == Process.myPid()) {
                    return process
                }
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }

        return null
    }

    /**
     * On API 23 and later the app counts as foreground if its importance value is at or below
     * IMPORTANCE_FOREGROUND_SERVICE, or if the service check passes. Older versions use only the
     * service check.
     */
    internal fun isAppInForeground(): Boolean {
        val info = findAppProcessInfo() ?: return false

        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE ||
                        isServiceInForeground()
            }
            else -> {
                isServiceInForeground()
            }
        }
    }

    private inner class PlayerListener : MediaPlayer.PlaybackListener() {

        override fun onStateChanged(state: MediaPlayer.PlaybackState) {
            when (state) {
                // These states drop the wake and Wi-Fi locks but leave the foreground state as it
                // is.
                MediaPlayer.PlaybackState.UNKNOWN,
                MediaPlayer.PlaybackState.ENDED,
                MediaPlayer.PlaybackState.IDLE,
                MediaPlayer.PlaybackState.ERROR -> releaseWakeLock()

                MediaPlayer.PlaybackState.PLAYING -> {
                    player?.let {
                        it.onPlayerStateUpdated()
                        // In the background, playback promotes the service to the foreground; in
                        // the foreground, only the locks are taken.
                        if (!isAppInForeground()) {
                            startForegroundService()
                        } else {
                            acquireLocks()
                        }
                    }
                }

                else -> {
                }
            }
        }

        override val isLooping: Boolean = false
    }

    private inner class ScreenStateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            val action = intent?.action ?: return
            Timber.d("AudioPlayerService screen state $action")
            // Screen on and off intents are re-sent unchanged through LocalBroadcastManager, where
            // in-app receivers registered for these actions get them.
            LocalBroadcastManager.getInstance(context.applicationContext).sendBroadcast(intent)
        }
    }
}
