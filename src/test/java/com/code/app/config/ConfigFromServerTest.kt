package com.code.app.config

import com.code.app.MainApplication
import com.code.app.view.main.MainActivity
import com.code.data.utils.AppConfigRepository
import com.code.data.utils.EncryptUtils
import org.json.JSONArray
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

/**
 * A config on the server reaches the app: Remote Config's app_configs is deserialized, its
 * selectors are restored (the encrypted url patterns decrypted) and the sites the app accepts follow it.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigFromServerTest {

    @Test
    fun theServedConfigDecidesTheIncludedSites() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        StartUp.launch(app, MainActivity::class.java)

        val config = AppConfigRepository.currentConfig
        assertEquals(5, config.adSeed)
        // Restored from the encrypted patIf by SelectorRestorer.
        assertEquals(TWITTER_PATTERN, config.tws?.pat?.patSupportUrl)

        val sites = app.socialInteractor.get()
        assertTrue(sites.isIncludedService("https://x.com/someone/status/1"))
        assertTrue(sites.isIncludedService("https://twitter.com/someone/status/1"))
        // A generic selector adds a site the app has no name for.
        assertTrue(sites.isIncludedService("https://media.example.net/v/42"))
        // The rest keep their built-in patterns.
        assertTrue(sites.isIncludedService("https://www.instagram.com/p/Cabc123/"))
        assertFalse(sites.isIncludedService("https://www.example.org/page"))
    }

    companion object {
        private const val TWITTER_PATTERN = ".*(twitter\\.com|x\\.com)/.*"

        @JvmStatic
        @BeforeClass
        fun serveConfig() {
            // The selector's patterns are kept encrypted with the app's key (the native library's).
            System.loadLibrary("sa")
            val pattern = JSONObject().put("patSupportUrl", TWITTER_PATTERN).toString()
            val appConfig = JSONObject()
                .put("versionName", "23.6.24")
                .put("versionCode", 2306240)
                .put("adSeed", 5)
                .put("tws", JSONObject().put("patIf", EncryptUtils.CipherHelper.encrypt(pattern)))
                .put("genps", JSONArray().put(JSONObject().put("pat", JSONObject().put("patSupportUrl", ".*media\\.example\\.net/.*"))))
            ConfigSource.serveAppConfig(appConfig)
        }

        @JvmStatic
        @AfterClass
        fun forget() {
            ConfigSource.clear()
        }
    }
}
