/*
 * Runs a foreground service that keeps one clipboard listener registered while it lives. onCreate
 * and onStartCommand each remove and re-add the same listener object, so it is never registered
 * twice. The static instance lets AutoDownloadService.instance holders, such as the Stop receiver,
 * reach the running service without binding. releaseResources is the single teardown path used by
 * both onDestroy and onTaskRemoved. Only task removal also arms a restart alarm.
 */
package com.code.app.view.download

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.code.app.view.main.MainActivity
import dagger.android.DaggerService
import instadownload.advanceddownloader.com.R
import timber.log.Timber
import login.ServiceManager
import dagger.Lazy

/**
 * Service that watches the clipboard so copied links can be downloaded automatically.
 */
class AutoDownloadService : DaggerService() {

    /**
     * instance is set in onCreate and cleared by releaseResources or by
     * AutoDownloadServiceActionReceiver.
     */
    companion object{
        var instance: AutoDownloadService? = null

        /** Id of the service's foreground notification (channel "auto_download_service"). */
        const val NOTIFICATION_ID = 3496

        /**
         * Starts the watcher with the app (MainActivity) while "Offer copied links"
         * (pref_key_download_auto_url_copied, on by default) is on. Settings offers that switch
         * only below Android 9 (SettingsActivity hides it from API 28 on), so the watcher runs there.
         */
        fun start(context: Context, preferences: SharedPreferences) {
            // The SDK check comes first, so on Android 9 and later the preference is never read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ||
                !preferences.getBoolean(context.getString(R.string.pref_key_download_auto_url_copied), true)
            ) return
            // Any Throwable from starting the service is logged and dropped, so start() never
            // throws to its caller.
            try {
                ContextCompat.startForegroundService(context, Intent(context, AutoDownloadService::class.java))
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
    }
    private var clipboardManager: ClipboardManager? = null
    /**
     * This must be assigned before releaseResources runs, which dereferences it; the Lazy defers
     * building the ServiceManager until get().
     */
    lateinit var socialInteractor: Lazy<ServiceManager>
    /**
     * One listener object per service, so the remove calls match the earlier add calls.
     */
    private val clipboardListener = ClipboardChangeListener(this)
    lateinit var sharedPreferences: Lazy<SharedPreferences>

    /**
     * The service is start-only and refuses binding.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Timber.d("AutoDownloadService created")
        val service = applicationContext.getSystemService(CLIPBOARD_SERVICE)
        clipboardManager = service as ClipboardManager
        // Removing first keeps a single registration; a duplicate would fire on every clip change
        // twice.
        clipboardManager?.removePrimaryClipChangedListener(clipboardListener)
        clipboardManager?.addPrimaryClipChangedListener(clipboardListener)
    }

    override fun onDestroy() {
        releaseResources()
        // A stop stays stopped; only task removal arms an alarm that starts the service again
        // five seconds later.
        super.onDestroy()
    }

    /**
     * The service is not stopped here; it releases resources and arms the restart alarm.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        releaseResources()
        scheduleRestart()
        super.onTaskRemoved(rootIntent)
    }

    fun releaseResources() {
        stopForeground(true)
        instance = null
        clipboardManager?.removePrimaryClipChangedListener(clipboardListener)
        socialInteractor.get().destroy()
        Timber.d("AutoDownloadService destroyed")
    }

    fun scheduleRestart() {
        val restartServiceIntent = Intent(applicationContext, AutoDownloadService::class.java)
        // From Android 12 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added only there.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        } else PendingIntent.FLAG_ONE_SHOT;
        val restartServicePendingIntent: PendingIntent =
            PendingIntent.getService(this, 1, restartServiceIntent, flags)
        val alarmService: AlarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // Indexed assignment calls AlarmManager.set; at elapsed time 100000 ms the alarm fires at
        // 105000, waking the device if needed.
        alarmService[AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000] =
            restartServicePendingIntent
    }


    /**
     * When the service object survived a task removal, the alarm's start lands here and re-adds
     * the listener that releaseResources removed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("AutoDownloadService start command")
        showForeground()

        clipboardManager?.removePrimaryClipChangedListener(clipboardListener)
        clipboardManager?.addPrimaryClipChangedListener(clipboardListener)

        // With START_STICKY the system restarts a killed service with a null intent, which this
        // method ignores.
        return Service.START_STICKY
    }

    /**
     * Runs the watcher in the foreground: its notification opens the app, and its Stop button
     * goes to AutoDownloadServiceActionReceiver.
     */
    private fun showForeground() {
        val immutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
        val open = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), immutable)
        val stop = PendingIntent.getBroadcast(this, 0, Intent(this, AutoDownloadServiceActionReceiver::class.java), immutable)
        val notification = NotificationCompat.Builder(this, "auto_download_service")
            .setSmallIcon(R.drawable.ic_download_black_20dp)
            .setContentTitle(getString(R.string.title_notification_auto_download))
            .setContentText(getString(R.string.message_notification_auto_download))
            .setContentIntent(open)
            .setOngoing(true)
            .addAction(R.drawable.ic_close_24px, getString(R.string.btn_stop), stop)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }
}
