/*
 * Builds a PlayerManager under Robolectric, gives it a three-item queue of 16-byte files written
 * to the app's cache directory, and reads back the queue, the shuffled window list, the current
 * index and a queued item. A listener records every index change. Because the main looper is
 * paused, posted player work runs only when the test idles it. The test ends by releasing the
 * manager, which must leave the queue empty.
 */
package com.code.app.mediaplayer

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import model.MediaData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PlayerManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun queueIsBuiltAndShuffleMapFollowsTheTimeline() {
        val manager = PlayerManager(context, 2, 1, false, false)
        val files = (0 until 3).map { i ->
            File(context.cacheDir, "clip$i.mp3").apply { writeBytes(ByteArray(16)) }
        }
        val queue = ArrayList(files.mapIndexed { i, f -> MediaData(i, "clip $i", Uri.fromFile(f), "audio/mpeg", artist = "artist") })
        val indexes = ArrayList<Int>()
        manager.addListener(object : MediaPlayer.PlaybackListener() {
            override fun onIndexChanged(index: Int) { indexes.add(index) }
        })
        manager.setQueue(queue, 1)
        // Runs the work the queue change posted, so the listener's onIndexChanged calls and the
        // current index are in place before the assertions read them.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

        assertEquals(3, manager.getQueueSize())
        // With three windows, the shuffled window list is expected in plain timeline order, one
        // entry per item.
        assertEquals(listOf(0, 1, 2), manager.shuffledWindows.toList())
        assertEquals(1, manager.getCurrentIndex())
        assertEquals("clip 2", manager.getItem(2).title)
        assertTrue(indexes.contains(1))
        manager.release()
        assertEquals(0, manager.getQueueSize())
    }
}
