package com.code.app.downloader

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import app.downloader.client.DownloadClient
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.sun.net.httpserver.HttpServer
import commands.AddDownload
import paging.DownloadPageRequest
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * An m3u8 link added through the app's client goes to the HLS downloader (DownloadManager2): the
 * playlist is read, its segments are fetched from a server on the loopback address and joined, in
 * order, into the one output file, and the client is told the download completed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HlsDownloadTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private val segments = (0 until 5).map { n -> ByteArray(40_000 + n * 1000) { (it + n * 31).toByte() } }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val playlist = buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n")
            for (n in segments.indices) append("#EXTINF:4.0,\nseg$n.ts\n")
            append("#EXT-X-ENDLIST\n")
        }.toByteArray()
        server.createContext("/live/") { ex ->
            val name = ex.requestURI.path.substringAfterLast('/')
            val bytes = if (name == "index.m3u8") playlist
            else segments.getOrNull(name.removePrefix("seg").removeSuffix(".ts").toIntOrNull() ?: -1)
            if (bytes == null) {
                ex.sendResponseHeaders(404, -1)
                ex.close()
            } else {
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun playlistSegmentsAreJoinedIntoTheFile() {
        // The app's launcher activity, which the notifications open.
        val launcher = ComponentName(context, "com.code.app.view.main.MainActivity")
        shadowOf(context.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(context.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        // What Android does for a bound service: create it and hand its binder to the binding.
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        val intent = Intent(context, DownloadService::class.java)
        shadowOf(context as Application).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(context, DownloadService::class.java), service.onBind(intent)
        )

        val target = File(File(context.getExternalFilesDir(null), "Downloads"), "stream.mp4")
        val data = DownloadData().apply {
            dataUid = "stream-1"
            title = "stream.mp4"
            downloadUrl = "http://127.0.0.1:${server.address.port}/live/index.m3u8"
            downloadFile = target.absolutePath
        }

        // As the list screen does: the first page is loaded before anything is added.
        var listed = false
        val statuses = ArrayList<DownloadStatus>()
        val updates = ArrayList<DownloadUpdate>()
        val client = DownloadClient(context)
        client.setFetchListener { _, _, _, _ -> listed = true }
        client.setUpdateObserver { update, _ ->
            statuses.add(update.status)
            updates.add(update)
        }
        client.execute(DownloadPageRequest(0, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1))
        waitFor { listed }
        client.execute(AddDownload(data))

        waitFor { DownloadStatus.COMPLETED in statuses || DownloadStatus.ERROR in statuses }
        val completed = updates.lastOrNull { it.status == DownloadStatus.COMPLETED }
        assertNotNull("statuses seen: $statuses ${updates.lastOrNull()?.error}", completed)
        assertTrue(DownloadStatus.DOWNLOADING in statuses)
        val joined = segments.fold(ByteArray(0)) { all, segment -> all + segment }
        assertArrayEquals(joined, File(completed!!.downloadFile).readBytes())
        client.destroy()
    }
}
