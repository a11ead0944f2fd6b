package com.code.app.view.download

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipboardManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import dagger.android.DaggerService
import timber.log.Timber
import login.ServiceManager
import dagger.Lazy

/**
 * Service that watches the clipboard so copied links can be downloaded automatically.
 */
class AutoDownloadService : DaggerService() {

    /**
     * Set in onCreate and cleared in releaseResources; it is null whenever no created instance is
     * live.
     */
    companion object{
        var instance: AutoDownloadService? = null
    }
    private var clipboardManager: ClipboardManager? = null
    lateinit var socialInteractor: Lazy<ServiceManager>
    private val clipboardListener = ClipboardChangeListener(this)
    lateinit var sharedPreferences: Lazy<SharedPreferences>

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Timber.d("AutoDownloadService created")
        val service = applicationContext.getSystemService(CLIPBOARD_SERVICE)
        clipboardManager = service as ClipboardManager
        // Removing before adding keeps a single registration; onStartCommand repeats the same pair
        // so a later start cannot add a duplicate.
        clipboardManager?.removePrimaryClipChangedListener(clipboardListener)
        clipboardManager?.addPrimaryClipChangedListener(clipboardListener)
    }

    override fun onDestroy() {
        releaseResources()
        // Every stop or task removal arms an alarm that starts the service again five seconds
        // later.
        scheduleRestart()
        super.onDestroy()
    }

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
        // From Android 12 (S) a PendingIntent must declare its mutability; FLAG_ONE_SHOT lets it
        // fire only once.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        } else PendingIntent.FLAG_ONE_SHOT;
        val restartServicePendingIntent: PendingIntent =
            PendingIntent.getService(this, 1, restartServiceIntent, flags)
        val alarmService: AlarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // Elapsed time includes deep sleep, and the WAKEUP type wakes the device to deliver it.
        alarmService[AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000] =
            restartServicePendingIntent
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("AutoDownloadService start command")

        clipboardManager?.removePrimaryClipChangedListener(clipboardListener)
        clipboardManager?.addPrimaryClipChangedListener(clipboardListener)

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return Service.START_STICKY
    }
}
