/*
 * Lazily builds the single MediaPlayer: the first getInstance call records that context's cache
 * directory and creates a PlayerManager on the application context from the values below.
 */
package com.code.app.mediaplayer

import android.content.Context
import com.google.android.exoplayer2.SeekParameters
import java.io.File

class PlayerConfig {
    companion object : SingletonHolder<MediaPlayer, Context>({
        PlayerConfig.cacheDir = it.cacheDir
        PlayerManager(
            it.applicationContext,
            PlayerConfig.bufferSize,
            PlayerConfig.priority,
            PlayerConfig.enableCache,
            false,
        )
    }) {
        var cacheDir: File? = null
            internal set
        // Read only when the player is first created, so changes after the first getInstance do
        // not reach it.
        var bufferSize = 2
        val priority = 1
        val enableCache = true
        internal val cacheMode = 2

        val seekParameters: SeekParameters = SeekParameters.PREVIOUS_SYNC
        var iconOverride: Int? = null
        var audioSessionId: Int? = null
    }
}
