package com.code.app

import timber.log.Timber

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Process
import androidx.lifecycle.ProcessLifecycleOwner
import com.code.app.downloader.manager.DownloadController
import com.code.app.utils.LocaleUtils
import com.code.app.view.main.reward.RewardAdManager
import com.code.domain.logic.model.AppAssets
import component.di
import instadownload.advanceddownloader.com.R
import login.SocialInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import module.AppModule

class MainApplication : gf.b_2() {

    lateinit var adManager: u2.e_2
    @JvmField
    var assets: AppAssets? = null
    lateinit var downloader: DownloadController
    @JvmField
    var component: di? = null
    @JvmField
    var lazyService: ef.a_2<SocialInteractor>? = null
    @JvmField
    var lazyPreferences: ef.a_2<SharedPreferences>? = null

    @JvmField
    var rewardManager: RewardAdManager? = null

    override fun a(): di {
        val di = di(
            androidx.room.o_2(),
            androidx.room.o_2(),
            AppModule(),
            this
        )
        // The component is stored before returning, so later reads get this same instance.
        component = di
        return di
    }

    override fun attachBaseContext(base: Context) {
        // The locale wrapper is applied before super so the base context resolves resources in the
        // chosen locale.
        super.attachBaseContext(LocaleUtils.wrapWithLocale(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleUtils.wrapWithLocale(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Channels are created before the process check, so the downloader process gets them too.
        NotificationChannels.createChannels(this)
        // The previous handler is wrapped, so exceptions that aren't filtered still reach it.
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(ExceptionFilterHandler(defaultUncaughtExceptionHandler))
        qf.a_2.a = UndeliverableErrorHandler
        val pid = Process.myPid()
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        var displayedName = ""
        // runningAppProcesses may be null. displayedName then stays empty and the full
        // initialization runs. If several entries share the pid, the last one wins.
        if (am?.runningAppProcesses != null) {
            for (info in am.runningAppProcesses) {
                if (info.pid == pid) {
                    displayedName = info.processName
                }
            }
        }
        Timber.d("Displayed Process Name %s", displayedName)
        // The separate downloader process skips the app-wide initialization
        if (displayedName == "instadownload.advanceddownloader.com:downloader") {
            return
        }
        // Native libraries load only outside the downloader process.
        System.loadLibrary("sa")
        System.loadLibrary("native-lib")
        // A failure here is only logged, so startup continues.
        try {
            com.onesignal.k3_2.y(this)
            com.onesignal.k3_2.O("YOUR_ONESIGNAL_APP_ID")
        } catch (th: Throwable) {
            Timber.e(th)
        }
        // This runs concurrently with the rest of onCreate. Code below must not assume
        // initialization has finished.
        GlobalScope.launch(Dispatchers.Default) {
            AppInitializer.initialize(this@MainApplication)
        }
        downloader.stop()
        downloader.destroy()
        val controller = adManager.openApp.get()
        // The open-app controller follows the whole process lifecycle, not a single activity.
        controller.initialize(ProcessLifecycleOwner.get().lifecycle, emptyList(), MainActivityLifecycle(this))
    }

    object NotificationChannels {
        fun createChannels(context: Context) {
            val mNotificationManager = (context.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
            // Channels exist only from API 26 on; older versions get none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val preferences =
                    context.getSharedPreferences(androidx.preference.e_2.b(context), Context.MODE_PRIVATE)

                /*
                 * 1. Download Summary Channel: silent
                 * 2. Download Complete Channel: Notify user about download complete
                 * 3. Download Failure Channel: Notify user about failure of download
                 * 4. Audio Player Channel: no sound
                 */
                val summaryChannel =
                    NotificationChannel("download_summary", "Download Summary", NotificationManager.IMPORTANCE_LOW)
                summaryChannel.enableVibration(false)
                summaryChannel.enableLights(false)
                summaryChannel.lightColor = Color.GREEN
                // Passing a null sound makes the channel silent.
                summaryChannel.setSound(null, audioAttributes)
                mNotificationManager.createNotificationChannel(summaryChannel)

                // download complete channel
                val completeChannel =
                    NotificationChannel("download_complete", "Download Complete", NotificationManager.IMPORTANCE_HIGH)
                completeChannel.enableVibration(true)
                completeChannel.enableLights(true)
                completeChannel.lightColor = Color.BLUE

                // The ringtone preference holds a URI string. A missing value falls back to the
                // default notification sound. Android keeps the sound of an existing channel id,
                // so this value only takes effect when the channel is first created.
                val completeSoundUriString = preferences.getString(
                    context.getString(R.string.pref_key_ringtone_download_complete),
                    null
                )
                val completeSoundUri = completeSoundUriString?.let { Uri.parse(it) } ?: notificationSound
                completeChannel.setSound(completeSoundUri, audioAttributes)
                mNotificationManager.createNotificationChannel(completeChannel)

                // download failure channel
                val failureChannel =
                    NotificationChannel("download_fail", "Download Failure", NotificationManager.IMPORTANCE_HIGH)
                failureChannel.enableVibration(true)
                failureChannel.enableLights(true)
                failureChannel.lightColor = Color.BLUE

                val failureSoundUriString = preferences.getString(
                    context.getString(R.string.pref_key_ringtone_download_complete),
                    null
                )
                val failureSoundUri = failureSoundUriString?.let { Uri.parse(it) } ?: notificationSound
                failureChannel.setSound(failureSoundUri, audioAttributes)
                mNotificationManager.createNotificationChannel(failureChannel)

                // audio player channel
                val playerChannel = NotificationChannel(
                    context.getString(R.string.notification_channel_id_player),
                    "Audio Player",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                playerChannel.enableVibration(false)
                playerChannel.enableLights(false)
                // The player channel has no sound and no audio attributes.
                playerChannel.setSound(null, null)
                mNotificationManager.createNotificationChannel(playerChannel)

                // update notification channel
                val updateChannel =
                    NotificationChannel("manga_update", "App Update", NotificationManager.IMPORTANCE_HIGH)
                updateChannel.enableVibration(true)
                updateChannel.enableLights(true)
                updateChannel.lightColor = Color.BLUE
                mNotificationManager.createNotificationChannel(updateChannel)

                val foreground =
                    NotificationChannel("auto_download_service", "Auto Download", NotificationManager.IMPORTANCE_LOW)
                foreground.enableVibration(false)
                foreground.enableLights(false)
                mNotificationManager.createNotificationChannel(foreground)
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * These values are set when the class is initialized, before onCreate runs. 3600000 ms and
         * 3600 s are both one hour.
         */
        init {
            // Make the RxJava schedulers purge their executors only once an hour
            System.setProperty("rx.scheduler.jdk6.purge-frequency-millis", "3600000")
            System.setProperty("rx2.purge-period-seconds", "3600")
            System.setProperty("rx3.purge-period-seconds", "3600")
        }
    }
}
