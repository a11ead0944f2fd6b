package com.code.app.mediaplayer

import android.content.Context
import androidx.core.net.toUri
import app.player.MediaItem
import com.google.android.exoplayer2.C
import instadownload.advanceddownloader.com.R
import model.MediaData

/**
 * Audio files play in the shared player (PlayerConfig) rather than in a viewer page: the mini
 * player of MainActivity shows it, and its media notification starts AudioPlayerService, so the
 * sound goes on after the screen is left.
 */
object BackgroundAudio {

    /** Plays item when it is audio and reports whether it did; other files are left to the viewer. */
    fun play(context: Context, item: MediaItem): Boolean {
        if (!item.mimeType.startsWith("audio", true)) return false
        val player = PlayerConfig.getInstance(context)
        player.setupNotification(context.getString(R.string.notification_channel_id_player), null)
        player.setQueue(
            arrayListOf(MediaData(item.title.hashCode(), item.title, item.url.toUri(), item.mimeType)),
            0, C.TIME_UNSET, true
        )
        player.play()
        return true
    }
}
