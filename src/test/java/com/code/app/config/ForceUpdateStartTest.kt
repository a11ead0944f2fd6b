package com.code.app.config

import com.code.app.MainApplication
import com.code.app.view.main.MainActivity
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartUp

/** A config that forces an update above this version blocks the app until it is updated or left. */
@RunWith(RobolectricTestRunner::class)
class ForceUpdateStartTest {

    @Test
    fun aForcedUpdateBlocksTheAppAndExitCloses() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val activity = StartUp.launch(app, MainActivity::class.java)

        // The stored and the fetched config both ask for it; one notice is shown.
        val dialogs = StartUp.showingDialogs(app.getString(instadownload.advanceddownloader.com.R.string.message_app_force_update))
        assertEquals(1, dialogs.size)
        val texts = StartUp.textsOf(dialogs[0])
        assertTrue(texts.contains("Update"))
        assertTrue(texts.contains("Exit"))
        assertFalse(activity.isFinishing)

        assertTrue(StartUp.tap(dialogs[0].window?.decorView, "Exit"))
        StartUp.settle()
        assertTrue(activity.isFinishing)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun serveConfig() {
            val appConfig = JSONObject()
                .put("versionName", "23.7.10")
                .put("versionCode", 2307100)
                .put("forceUpdate", true)
                .put("forceUpdateVersion", 2307100)
            ConfigSource.serve(JSONObject().put("app_configs", appConfig).toString())
        }

        @JvmStatic
        @AfterClass
        fun forget() {
            ConfigSource.clear()
            AppConfigRepository.currentConfig = AppConfig()
        }
    }
}
