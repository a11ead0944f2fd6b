package com.code.app.mediaplayer

import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.e1_2

class QueueDescriptionAdapter(private val manager: PlayerManager, mediaSession: MediaSessionCompat) : m7.b_2(mediaSession) {

    override fun i(player: e1_2, windowIndex: Int): MediaDescriptionCompat {
        // Out-of-range indexes give an empty description instead of throwing.
        return if (windowIndex in 0 until manager.mediaQueue.size) {
            val mediaItem = manager.mediaQueue[windowIndex]
            // Runs on every description request for this item.
            manager.loadMetadata(mediaItem, windowIndex, null)
            val results = Bundle()
            results.putInt("android.media.metadata.DURATION", mediaItem.duration.toInt())
            results.putString("android.media.metadata.ARTIST", mediaItem.artist)
            MediaDescriptionCompat(
                "${mediaItem.id}",
                mediaItem.title,
                mediaItem.artist,
                null, null, null, results,
                mediaItem.uri
            )
        } else {
            MediaDescriptionCompat(null, null, null, null, null, null, null, null)
        }
    }
}
