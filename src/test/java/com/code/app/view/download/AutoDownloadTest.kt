package com.code.app.view.download

import android.app.AlarmManager
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import androidx.preference.PreferenceManager
import com.code.app.view.main.MainActivity
import instadownload.advanceddownloader.com.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.atomic.AtomicBoolean
import start.AppHost

/**
 * The clipboard watcher. MainActivity starts AutoDownloadService while "Offer copied links"
 * is on, on the versions whose settings offer it (below Android 9); the service, injected from the
 * app's graph, runs in the foreground with a Stop button, and a copied link of a supported site
 * brings MainActivity forward, where the download list takes the link from the clipboard.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AutoDownloadTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val sdk = Build.VERSION.SDK_INT

    @After
    fun restoreVersion() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    private fun startMainActivity(): ActivityController<MainActivity> {
        // A new process: the lifecycle dispatcher, kept by an earlier test of this JVM, registers
        // with this application again (below Android 10 it puts the report fragment in each activity).
        (ReflectionHelpers.getStaticField<AtomicBoolean>(Class.forName("androidx.lifecycle.LifecycleDispatcher"), "sInitialized")).set(false)
        AppHost.prepare(app)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The start requests for AutoDownloadService that the app made. */
    private fun watcherStarts(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }
        .filter { it.component?.className == AutoDownloadService::class.java.name }.toList()

    private fun copy(text: String) {
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun onAndroid8TheAppStartsTheWatcherAndACopiedLinkBringsItForward() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O_MR1)
        // The list only shows the copied link (no automatic fetch), so no site is asked here.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_download_auto_fetch_url_copied), false).commit()
        val activity = startMainActivity()
        val start = watcherStarts().single()

        // What Android does with the start: the service is created and started.
        val controller = Robolectric.buildService(AutoDownloadService::class.java, start).create().startCommand(0, 1)
        val service = controller.get()
        assertEquals(service, AutoDownloadService.instance)
        val foreground = shadowOf(service).lastForegroundNotification
        assertEquals(AutoDownloadService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        assertEquals("auto_download_service", foreground.channelId)

        // The user goes to another app and copies links there: one of a site the app does not
        // take is left alone; a supported one brings the app forward.
        activity.pause().stop()
        shadowOf(app).clearNextStartedActivities()
        copy("https://example.org/page")
        assertNull(shadowOf(app).nextStartedActivity)
        copy("look at this https://www.pinterest.com/pin/123/")
        val forward = shadowOf(app).nextStartedActivity
        assertNotNull(forward)
        assertEquals(MainActivity::class.java.name, forward.component?.className)
        assertTrue(forward.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        // Brought forward, the download list shows the copied link, ready to fetch.
        activity.restart().newIntent(forward).resume()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.get().downloadListFragment()!!
        assertEquals("https://www.pinterest.com/pin/123/", list.binding.etInput.text.toString())

        // With the setting off, copied links are ignored.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_download_auto_url_copied), false).commit()
        copy("https://www.pinterest.com/pin/456/")
        assertNull(shadowOf(app).nextStartedActivity)

        // The notification's Stop button stops the watcher.
        foreground.actions.single { it.title == app.getString(R.string.btn_stop) }.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(AutoDownloadService.instance)
    }

    @Test
    fun aWatcherStoppedFromItsNotificationStaysStopped() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O_MR1)
        startMainActivity()
        val controller = Robolectric.buildService(AutoDownloadService::class.java, watcherStarts().single()).create().startCommand(0, 1)
        val foreground = shadowOf(controller.get()).lastForegroundNotification

        foreground.actions.single { it.title == app.getString(R.string.btn_stop) }.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        controller.destroy()
        assertNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }

    @Test
    fun fromAndroid9OnTheAppStartsNoWatcher() {
        startMainActivity()
        assertEquals(emptyList<Intent>(), watcherStarts())
    }

    @Test
    fun theWatcherStaysOffWhenTheSettingIsOff() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O_MR1)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_download_auto_url_copied), false).commit()
        startMainActivity()
        assertEquals(emptyList<Intent>(), watcherStarts())
    }
}
