package com.code.app.config

import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import org.json.JSONObject

/**
 * The remote config "on the server" for a test class: the setting the Remote Config stand-in reads
 * (a file holding one JSON object of parameters). Set it before the app starts (@BeforeClass).
 */
object ConfigSource {
    fun serve(parameters: String) {
        val file = File.createTempFile("remote-config", ".json")
        file.deleteOnExit()
        file.writeText(parameters)
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, file.absolutePath)
    }

    /** Serves [appConfig] as the app's `app_configs` parameter. */
    fun serveAppConfig(appConfig: JSONObject) = serve(JSONObject().put("app_configs", appConfig.toString()).toString())

    /** No config on the server, and the app's config in memory back to its defaults. */
    fun clear() {
        System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY)
        AppConfigRepository.currentConfig = AppConfig()
    }
}
