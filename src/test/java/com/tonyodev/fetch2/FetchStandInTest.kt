package com.tonyodev.fetch2

import android.app.Application
import android.content.Context
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The Fetch2 stand-in really downloads a file over HTTP (a server on the loopback address). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FetchStandInTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private val body = ByteArray(100_000) { (it % 251).toByte() }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/file.bin") { ex ->
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/missing") { ex ->
            ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun fetch(): Fetch = Fetch.getInstance(
        FetchConfiguration.Builder(context).setNamespace("test").setHttpDownloader(OkHttpDownloader())
            .setDownloadConcurrentLimit(2).build()
    )

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun downloadsTheFileAndReportsCompleted() {
        val out = File(context.filesDir, "dl/file.bin")
        val f = fetch()
        var completed: Download? = null
        f.addListener(object : AbstractFetchListener() {
            override fun onCompleted(download: Download) { completed = download }
        })
        f.enqueue(Request("http://127.0.0.1:${server.address.port}/file.bin", out.absolutePath))
        waitFor { completed != null }
        assertEquals(Status.COMPLETED, completed!!.status)
        assertEquals(body.size.toLong(), completed!!.total)
        assertArrayEquals(body, out.readBytes())
        var listed: List<Download>? = null
        f.getDownloads { listed = it }
        waitFor { listed != null }
        assertEquals(1, listed!!.size)
        f.close()
    }

    @Test
    fun notFoundFailsWithHttpNotFound() {
        val out = File(context.filesDir, "dl/missing.bin")
        val f = fetch()
        var error: Error? = null
        f.addListener(object : AbstractFetchListener() {
            override fun onError(download: Download, e: Error, throwable: Throwable?) {
                if (download.status == Status.FAILED) error = e
            }
        })
        f.enqueue(Request("http://127.0.0.1:${server.address.port}/missing", out.absolutePath))
        waitFor { error != null }
        assertEquals(Error.HTTP_NOT_FOUND, error)
        f.close()
    }
}
