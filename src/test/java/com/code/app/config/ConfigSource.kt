package com.code.app.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File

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

    fun clear() {
        System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY)
    }
}
