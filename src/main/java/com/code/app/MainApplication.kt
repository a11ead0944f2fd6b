/*
 * Sets up the application process. DaggerApplication's onCreate builds the graph through
 * applicationInjector() and injects this object; then onCreate installs the crash and RxJava error
 * filters and creates the notification channels. Only in the main process does it go on to load
 * the native libraries, start OneSignal, run AppInitializer on a background coroutine, disconnect
 * and destroy the download controller, start the app-open ad controller and connect billing. The
 * nullable injected fields are read through non-null getters that throw if read before injection,
 * and the companion's static block sets the RxJava purge periods when the class loads.
 */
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
import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager
import androidx.room.SchedulerModule
import app.ads.AdManager
import app.di.AppComponent
import com.onesignal.OneSignal
import dagger.Lazy
import dagger.android.DaggerApplication
import di.AdModule
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import com.code.app.downloader.manager.DownloadController
import com.code.app.utils.LocaleUtils
import com.code.app.view.binding.DefaultDataBindingComponent
import com.code.app.view.main.reward.RewardAdManager
import com.code.domain.logic.model.AppAssets
import instadownload.advanceddownloader.com.R
import login.SocialInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import di.AppModule

class MainApplication : DaggerApplication() {

    /**
     * Reading adManager or downloader before injection sets them throws
     * UninitializedPropertyAccessException; onCreate reads both only after super.onCreate().
     */
    lateinit var adManager: AdManager
    @JvmField
    var assets: AppAssets? = null
    lateinit var downloader: DownloadController
    @JvmField
    var component: AppComponent? = null
    @JvmField
    var lazyService: Lazy<SocialInteractor>? = null
    @JvmField
    var lazyPreferences: Lazy<SharedPreferences>? = null

    @JvmField
    var rewardManager: RewardAdManager? = null

    /**
     * The root component built by applicationInjector(); read by the parts of the app that reach
     * the graph directly.
     */
    val diComp: AppComponent
        get() = component!!

    /** The default shared preferences, through the lazy holder inject() fills. */
    val preferences: Lazy<SharedPreferences>
        get() = lazyPreferences!!

    /** The reward ad manager inject() hands the application. */
    val rewardAdManager: RewardAdManager
        get() = rewardManager!!

    /** The per-site interactors, through the lazy holder inject() fills. */
    val socialInteractor: Lazy<SocialInteractor>
        get() = lazyService!!

    /**
     * Builds the root component from the scheduler, ad and app modules plus this application, and
     * keeps it in component; until this runs, diComp throws NullPointerException through its !!.
     */
    override fun applicationInjector(): AppComponent {
        val di = AppComponent(
            SchedulerModule(),
            AdModule(),
            AppModule(),
            this
        )
        component = di
        return di
    }

    /**
     * Wrapping the base context here, before any resource is read, makes the application's
     * resources resolve with the locale LocaleUtils picks.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleUtils.wrapWithLocale(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleUtils.wrapWithLocale(this)
    }

    override fun onCreate() {
        // DaggerApplication's onCreate calls applicationInjector() and injects this object, so
        // every step below may use the injected fields and diComp.
        super.onCreate()
        NotificationChannels.createChannels(this)
        // The previous default handler is wrapped rather than replaced, so exceptions the filter
        // does not ignore still reach it.
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(ExceptionFilterHandler(defaultUncaughtExceptionHandler))
        RxJavaPlugins.setErrorHandler(UndeliverableErrorHandler)
        // The app's data-binding layouts reach their binding adapters through this component.
        DataBindingUtil.setDefaultComponent(DefaultDataBindingComponent())
        // Finds this process's name by matching its pid in the running process list; if the list
        // is null or nothing matches, displayedName keeps its initial value, which differs from
        // the downloader name, so the full initialization runs.
        val pid = Process.myPid()
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        var displayedName = ""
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
        // Only the main process reaches these loads; the notification channels and the error
        // handlers above are set up in every process, the downloader process included.
        System.loadLibrary("sa")
        System.loadLibrary("native-lib")
        // A failure in OneSignal's setup is logged and does not stop the rest of onCreate.
        try {
            OneSignal.initWithContext(this)
            OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
        } catch (th: Throwable) {
            Timber.e(th)
        }
        // AppInitializer runs on a Default-dispatcher coroutine, so it overlaps the remaining
        // steps of onCreate and nothing here waits for it or orders against it.
        GlobalScope.launch(Dispatchers.Default) {
            AppInitializer.initialize(this@MainApplication)
        }
        downloader.disconnect()
        downloader.destroy()
        // The app-open ad controller is tied to the whole process lifecycle, with an empty list
        // and a MainActivityLifecycle bound to this application.
        val controller = adManager.openApp.get()
        controller.initialize(ProcessLifecycleOwner.get().lifecycle, emptyList(), MainActivityLifecycle(this))
        // Billing connects once for the app, for the remove-ads products; the More tab's rows and
        // the gift box wait for it (BillingManager.pendingActions).
        diComp.billingManagerProvider.get().connect(diComp.subscriptionProductsProvider.get())
    }

    /**
     * Notification channels exist only from API 26, so below Android O this fetches the
     * notification service and creates nothing.
     */
    object NotificationChannels {
        fun createChannels(context: Context) {
            val mNotificationManager = (context.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                // The system default notification sound is the fallback for a channel whose
                // ringtone preference is unset.
                val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val preferences =
                    PreferenceManager.getDefaultSharedPreferences(context)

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
                summaryChannel.setSound(null, audioAttributes)
                mNotificationManager.createNotificationChannel(summaryChannel)

                // download complete channel
                val completeChannel =
                    NotificationChannel("download_complete", "Download Complete", NotificationManager.IMPORTANCE_HIGH)
                completeChannel.enableVibration(true)
                completeChannel.enableLights(true)
                completeChannel.lightColor = Color.BLUE

                // With no saved ringtone, getString returns null and the channel gets the default
                // notification sound; a saved URI string is parsed and used instead. Once a
                // channel exists, creating it again with the same id does not change its sound, so
                // a later ringtone choice does not reach a channel that already exists.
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
         * This block runs when the class is loaded, before the application instance is created, so
         * the properties are set before any code in onCreate runs; 3600000 milliseconds and 3600
         * seconds are the same hour.
         */
        init {
            // Make the RxJava schedulers purge their executors only once an hour
            System.setProperty("rx.scheduler.jdk6.purge-frequency-millis", "3600000")
            System.setProperty("rx2.purge-period-seconds", "3600")
            System.setProperty("rx3.purge-period-seconds", "3600")
        }
    }
}
