/*
 * Turns player window indices into media session queue descriptions taken from PlayerManager's
 * queue, and requests notification artwork for each item it describes.
 */
package com.code.app.mediaplayer

import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

class QueueDescriptionAdapter(private val manager: PlayerManager, mediaSession: MediaSessionCompat) : TimelineQueueNavigator(mediaSession) {

    override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
        return if (windowIndex in 0 until manager.mediaQueue.size) {
            val mediaItem = manager.mediaQueue[windowIndex]
            manager.prepareNotificationArt(mediaItem, windowIndex, null)
            val results = Bundle()
            // The duration is truncated to Int, and the artist is stored in the extras as well as
            // in the subtitle.
            results.putInt("android.media.metadata.DURATION", mediaItem.duration.toInt())
            results.putString("android.media.metadata.ARTIST", mediaItem.artist)
            MediaDescriptionCompat.Builder()
                .setMediaId("${mediaItem.id}")
                .setTitle(mediaItem.title)
                .setSubtitle(mediaItem.artist)
                .setExtras(results)
                .setMediaUri(mediaItem.uri)
                .build()
        } else {
            // For example, with a queue of 2, window index 2 gets an empty description.
            MediaDescriptionCompat.Builder().build()
        }
    }
}
