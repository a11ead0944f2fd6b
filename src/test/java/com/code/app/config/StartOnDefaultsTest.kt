package com.code.app.config

import android.app.NotificationManager
import android.content.Context
import com.code.app.ExceptionFilterHandler
import com.code.app.MainApplication
import com.code.app.view.main.MainActivity
import com.code.data.utils.AppConfigRepository
import instadownload.advanceddownloader.com.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeoutException
import start.StartUp

/**
 * The app started with no config on the server: it runs on the app_configs it ships
 * (res/xml/remote_config_defaults.xml), starts push and reports errors to Crashlytics.
 */
@RunWith(RobolectricTestRunner::class)
class StartOnDefaultsTest {

    @Test
    fun startsOnTheShippedConfig() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        StartUp.launch(app, MainActivity::class.java)
        // Nothing goes wrong: the reward settings, whose built-in config this build can't read, take their defaults.
        assertEquals(emptyList<Throwable>(), reported())

        val config = AppConfigRepository.currentConfig
        assertEquals(2306240, config.versionCode)
        assertEquals("23.6.24", config.versionName)
        assertFalse(config.forceUpdate)
        // No update to offer or force: no update notice or sheet opens over the tabs.
        assertTrue(StartUp.showingDialogs(app.getString(R.string.message_app_force_update)).isEmpty())
        assertTrue(StartUp.showingDialogs(app.getString(R.string.message_app_update_options_live)).isEmpty())
        // The included sites keep their built-in url patterns.
        val sites = app.socialInteractor.get()
        assertTrue(sites.isIncludedService("https://www.instagram.com/p/Cabc123/"))
        assertTrue(sites.isIncludedService("https://twitter.com/someone/status/1"))
        assertFalse(sites.isIncludedService("https://x.com/someone/status/1"))
    }

    @Test
    fun pushStartsWithTheAppsOneSignalId() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        StartUp.launch(app, MainActivity::class.java)

        // The id in the code is a placeholder, not a OneSignal id: the SDK refuses it.
        assertTrue(ShadowLog.getLogsForTag("OneSignal").any { it.msg.contains("AppId format is invalid: YOUR_ONESIGNAL_APP_ID") })
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals("App Update", notifications.getNotificationChannel("manga_update").name)
    }

    @Test
    fun errorsAndCrashesReachCrashlytics() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        StartUp.launch(app, MainActivity::class.java)

        // The scrapers' and the input controller's reporter, from the app's graph.
        val problem = IllegalStateException("page layout changed")
        app.diComp.errorReportProvider.get().report(problem)
        assertTrue(StartUp.runUntil { reported().any { it.cause === problem } })
        val report = reported().first { it.cause === problem }
        assertEquals("Manual exception: page layout changed", report.message)

        // A crash on any thread goes through the app's handler to Crashlytics.
        val crash = RuntimeException("crash on a worker")
        val worker = Thread({ throw crash }, "worker")
        worker.start()
        worker.join()
        assertTrue(reported().any { it === crash })
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler())
    }

    /** What Crashlytics recorded, read from its log. */
    private fun reported() = ShadowLog.getLogsForTag("FirebaseCrashlytics").mapNotNull { it.throwable }

    @Test
    fun theCrashFilterDropsOnlyTheKnownHarmlessCrashes() {
        val passedOn = ArrayList<Pair<String, Throwable>>()
        val filter = ExceptionFilterHandler { thread, error -> passedOn.add(thread.name to error) }
        val timeout = TimeoutException()
        val threadState = IllegalThreadStateException()
        filter.uncaughtException(Thread("FinalizerWatchdogDaemon"), timeout)
        filter.uncaughtException(Thread("OS_JOBSERVICE_BASE"), threadState)
        filter.uncaughtException(Thread("OSH_WritePrefs"), threadState)
        assertTrue(passedOn.isEmpty())
        // The same exceptions elsewhere, and any other on those threads, are crashes.
        val other = RuntimeException()
        filter.uncaughtException(Thread("worker"), timeout)
        filter.uncaughtException(Thread("FinalizerWatchdogDaemon"), other)
        assertEquals(listOf("worker" to timeout, "FinalizerWatchdogDaemon" to other), passedOn)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun noServerConfig() {
            ConfigSource.clear()
        }

        @JvmStatic
        @AfterClass
        fun forget() {
            ConfigSource.clear()
        }
    }
}
