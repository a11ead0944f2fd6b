package com.code.app.config

import android.content.Intent
import android.net.Uri
import com.code.app.MainApplication
import com.code.app.view.main.MainActivity
import instadownload.advanceddownloader.com.R
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartUp

/** A config that forces an update above this version blocks the app until it is updated or left. */
@RunWith(RobolectricTestRunner::class)
class ForceUpdateStartTest {

    @Test
    fun aForcedUpdateBlocksTheApp() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val activity = StartUp.launch(app, MainActivity::class.java)
        val notice = app.getString(R.string.message_app_force_update)

        // The stored and the fetched config both ask for it; one notice is shown.
        val dialogs = StartUp.showingDialogs(notice)
        assertEquals(1, dialogs.size)
        assertTrue(StartUp.textsOf(dialogs[0]).containsAll(listOf("Update", "Exit")))
        assertFalse(activity.isFinishing)

        // Update opens the update link and leaves the app.
        assertTrue(StartUp.tap(dialogs[0].window?.decorView, "Update"))
        StartUp.settle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse(UPDATE_URL), opened.data)
        assertTrue(activity.isFinishing)

        // Opened again, the app is still blocked; Exit closes it.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StartUp.settle()
        val next = StartUp.showingDialogs(notice)
        assertEquals(1, next.size)
        assertTrue(StartUp.tap(next[0].window?.decorView, "Exit"))
        StartUp.settle()
        assertTrue(again.isFinishing)
    }

    companion object {
        private const val UPDATE_URL = "https://updates.example.org/app-23.7.10.apk"

        @JvmStatic
        @BeforeClass
        fun serveConfig() {
            val appConfig = JSONObject()
                .put("versionName", "23.7.10")
                .put("versionCode", 2307100)
                .put("forceUpdate", true)
                .put("forceUpdateVersion", 2307100)
                .put("updateUrl", UPDATE_URL)
            ConfigSource.serveAppConfig(appConfig)
        }

        @JvmStatic
        @AfterClass
        fun forget() {
            ConfigSource.clear()
        }
    }
}
