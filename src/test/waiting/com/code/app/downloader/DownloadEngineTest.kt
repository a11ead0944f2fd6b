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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * A download queued through the app's own client lands in its file: DownloadClient sends the
 * AddDownload command over the Messenger binding to DownloadService, whose TotalDownloadManager
 * resolves the name and path and hands the request to Fetch, which fetches it from a server on
 * the loopback address. The client is told when the download is completed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DownloadEngineTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private val body = ByteArray(300_000) { (it * 7 % 253).toByte() }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/media/clip.mp4") { ex ->
            ex.responseHeaders.add("Content-Type", "video/mp4")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addedDownloadIsFetchedIntoItsFile() {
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

        val folder = File(context.getExternalFilesDir(null), "Downloads")
        val target = File(folder, "clip.mp4")
        val data = DownloadData().apply {
            dataUid = "clip-1"
            title = "clip.mp4"
            downloadUrl = "http://127.0.0.1:${server.address.port}/media/clip.mp4"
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
        val file = File(completed!!.downloadFile)
        assertEquals(target.name, file.name)
        assertArrayEquals(body, file.readBytes())
        assertEquals(body.size.toLong(), completed.totalSize)
        client.destroy()
    }
}
