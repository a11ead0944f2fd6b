package com.code.app.mediaplayer

import android.content.Context
import com.google.android.exoplayer2.m1_2
import java.io.File

class PlayerConfig {
    /**
     * The creator runs only on the first getInstance. cacheDir stays null until then and keeps
     * that first Context's directory.
     */
    companion object : SingletonHolder<MediaPlayer, Context>({
        cacheDir = it.cacheDir
        PlayerManager(
            it.applicationContext,
            bufferSize,
            priority,
            enableCache,
            false,
        )
    }) {
        var cacheDir: File? = null
            private set
        // This is read only when the player is built, so later changes never reach an existing
        // instance.
        var bufferSize = 2
        private val priority = 1
        private val enableCache = true
        internal val cacheMode = 2

        val seekMode: m1_2 = m1_2.c
        var audioSessionId: Int? = null
    }
}
