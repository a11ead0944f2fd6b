package app.player

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.recyclerview.widget.RecyclerView
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.mediaplayer.AudioPlayerService
import com.code.app.mediaplayer.PlayerConfig
import com.code.app.mediaplayer.PlayerManager
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.MainActivity
import com.sun.net.httpserver.HttpServer
import commands.AddDownload
import instadownload.advanceddownloader.com.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import start.AppHost
import start.StartUp
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.Executors

/**
 * From the download list of the running app: a completed image opens in the viewer, a
 * completed video in the viewer's player, and a completed audio file plays in the shared player,
 * whose media notification starts AudioPlayerService and goes on after the screen is left.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class OpenDownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private val files = HashMap<String, ByteArray>()

    @Before
    fun start() {
        // Android's own table of extensions; Robolectric starts with an empty one.
        val types = shadowOf(MimeTypeMap.getSingleton())
        types.addExtensionMimeTypeMapping("png", "image/png")
        types.addExtensionMimeTypeMapping("mp4", "video/mp4")
        types.addExtensionMimeTypeMapping("wav", "audio/wav")
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = files[ex.requestURI.path.substringAfterLast('/')] ?: ByteArray(0)
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        // Each request on a thread of its own: a client that reads only the headers of one
        // response does not hold up the next.
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    private fun png(): ByteArray {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** Thirty seconds of 8 kHz 16-bit mono PCM in a WAV file. */
    private fun wav(): ByteArray {
        val data = ByteArray(8000 * 2 * 30)
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data.size)
        return header.array() + data
    }

    private lateinit var controller: ActivityController<MainActivity>

    /** Starts the app, downloads name through its engine and taps its completed row. */
    private fun openFromList(name: String, body: ByteArray): DownloadListFragment {
        files[name] = body
        AppHost.prepare(app)
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        idle()
        val fragment = controller.get().downloadListFragment()!!
        // As a user would: the list has shown its (empty) first page before anything is added.
        waitFor { fragment.viewModel.totalDownload == 0 }
        fragment.viewModel.downloader.execute(AddDownload(DownloadData().apply {
            dataUid = name
            title = name
            downloadUrl = "http://127.0.0.1:${server.address.port}/$name"
            // The public Downloads folder, where the app's downloads go by default.
            downloadFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).absolutePath
        }))
        waitFor { fragment.adapter?.items?.any { it.update.status == DownloadStatus.COMPLETED } == true }
        val list = fragment.binding.root.findViewById<RecyclerView>(R.id.listView)
        val position = fragment.adapter!!.items.indexOfFirst { it.update.status == DownloadStatus.COMPLETED }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        return fragment
    }

    private fun pages(fragment: DownloadListFragment) =
        fragment.visibilityManager.listeners.filterIsInstance<PlayerViewHolder>()

    @Test
    fun aCompletedImageOpensInTheViewer() {
        val fragment = openFromList("photo.png", png())
        assertNotNull(fragment.imageViewer)
        val page = pages(fragment).single()
        assertEquals(View.VISIBLE, page.imageView.visibility)
        assertEquals(View.GONE, page.playerView.visibility)
        // Glide loads the downloaded file into the page.
        waitFor { page.imageView.drawable != null }
        assertNotNull(page.imageView.drawable)
        fragment.imageViewer!!.close()
        idle()
    }

    @Test
    fun aCompletedVideoPreparesThePlayerOnItsFile() {
        val fragment = openFromList("clip.mp4", ByteArray(2048) { it.toByte() })
        val page = pages(fragment).single()
        assertEquals(View.VISIBLE, page.playerView.visibility)
        val player = page.player!!.exoPlayer!!
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.path!!.endsWith("/clip.mp4"))
        assertEquals(player, page.playerView.player)
        fragment.imageViewer!!.close()
        idle()
    }

    @Test
    fun audioPlaysOnWithItsNotificationAfterLeavingTheScreen() {
        val fragment = openFromList("song.wav", wav())
        // No viewer: the shared player plays it and the mini player shows.
        assertEquals(null, fragment.imageViewer)
        val shared = PlayerConfig.getInstance(app) as PlayerManager
        assertTrue(shared.isPlayWhenReady())
        assertEquals("song", shared.getItem(0).title)
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.miniPlayer).visibility)
        // It is a bar as tall as its controls above the tab bar: the list and the tabs stay on screen.
        idle()
        val main = controller.get()
        assertEquals(main.findViewById<ViewGroup>(R.id.exo_controller).getChildAt(0).height, main.findViewById<View>(R.id.miniPlayer).height)
        assertTrue(StartUp.shown(main.findViewById(R.id.listView)))
        val tabs = main.findViewById<View>(R.id.tabLayout)
        assertTrue(StartUp.shown(tabs) && tabs.bottom <= (tabs.parent as View).height)
        // Its media notification started the service.
        var started: Intent? = null
        waitFor {
            generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component?.className == AudioPlayerService::class.java.name }
                ?.let { started = it }
            started != null
        }
        assertNotNull(started)
        val service = Robolectric.buildService(AudioPlayerService::class.java, started!!).create().startCommand(0, 1).get()

        // The service went to the foreground with the player's media notification.
        assertEquals(1876, shadowOf(service).lastForegroundNotificationId)
        val notification: Notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.notification_channel_id_player), notification.channelId)
        assertEquals("song", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // Leaving the screen neither pauses the player nor takes its notification away
        // (Robolectric's audio track takes the sound at once, so the position says little here).
        controller.pause().stop()
        idle(1000)
        assertTrue(shared.isPlayWhenReady())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertNotNull(notifications.getNotification(1876))

        // The mini player's stop button ends it: it hides, and the service lets its notification go.
        controller.get().findViewById<View>(R.id.ibStop).performClick()
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.miniPlayer).visibility)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertNull(notifications.getNotification(1876))
    }
}
