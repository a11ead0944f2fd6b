package com.code.app.downloader

import android.app.Application
import android.app.NotificationManager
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
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import paging.DownloadPageRequest

/**
 * A download that keeps failing gets a failure notification with a Retry button; pressing it
 * (the broadcast goes to DownloadNotificationControlReceiver, which hands it to DownloadService)
 * clears the notification and downloads the file again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DownloadNotificationTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private val body = ByteArray(50_000) { (it % 199).toByte() }
    private val serverUp = AtomicInteger(0)

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/files/report.pdf") { ex ->
            if (serverUp.get() == 0) {
                ex.sendResponseHeaders(503, -1)
                ex.close()
            } else {
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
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
    fun retryButtonOfTheFailureNotificationDownloadsAgain() {
        // The app's launcher activity, which the notifications open.
        val launcher = ComponentName(context, "com.code.app.view.main.MainActivity")
        shadowOf(context.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(context.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        // What Android does for a bound service: create it and hand its binder to the binding.
        val controller = Robolectric.buildService(DownloadService::class.java).create()
        val service = controller.get()
        val bindIntent = Intent(context, DownloadService::class.java)
        shadowOf(context as Application).setComponentNameAndServiceForBindServiceForIntent(
            bindIntent, ComponentName(context, DownloadService::class.java), service.onBind(bindIntent)
        )

        val target = File(File(context.getExternalFilesDir(null), "Downloads"), "report.pdf")
        val data = DownloadData().apply {
            dataUid = "report-1"
            title = "report.pdf"
            downloadUrl = "http://127.0.0.1:${server.address.port}/files/report.pdf"
            downloadFile = target.absolutePath
        }
        var listed = false
        val statuses = ArrayList<DownloadStatus>()
        var last: DownloadUpdate? = null
        val client = DownloadClient(context)
        client.setFetchListener { _, _, _, _ -> listed = true }
        client.setUpdateObserver { update, _ ->
            statuses.add(update.status)
            last = update
        }
        client.execute(DownloadPageRequest(0, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1))
        waitFor { listed }
        client.execute(AddDownload(data))

        // The automatic retries fail too: the failure notification is posted under the download id.
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitFor { DownloadStatus.ERROR in statuses && notifications.getNotification(last!!.downloadId) != null }
        val downloadId = last!!.downloadId
        val failure = notifications.getNotification(downloadId)
        assertNotNull("statuses seen: $statuses", failure)
        val retry = failure.actions.single { it.title == context.getString(instadownload.advanceddownloader.com.R.string.btn_retry) }

        // The user presses Retry once the server is back.
        serverUp.set(1)
        statuses.clear()
        shadowOf(context as Application).clearStartedServices()
        retry.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(context as Application).nextStartedService
        assertEquals(DownloadService.ACTION_RETRY, started?.action)
        assertEquals(downloadId, started.getIntExtra("download_id", 0))
        controller.withIntent(started).startCommand(0, 1)

        waitFor { DownloadStatus.COMPLETED in statuses }
        assertEquals(DownloadStatus.COMPLETED, statuses.last())
        assertNull(notifications.getNotification(downloadId))
        assertArrayEquals(body, File(last!!.downloadFile).readBytes())
        client.destroy()
    }
}
