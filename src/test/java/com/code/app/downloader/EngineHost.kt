package com.code.app.downloader

import android.os.Looper
import android.os.Parcel
import app.downloader.client.DownloadClient
import com.code.app.MainApplication
import com.code.app.downloader.hls.DownloadManager2
import com.code.app.downloader.manager.DownloadService
import com.code.app.safhelper.SafManager
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import commands.AddDownload
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import paging.DownloadPageRequest
import start.AppHost

/**
 * What the download tests share: a web server on the loopback address, the app (the manifest's
 * MainApplication) with the host's part done (the ":downloader" DownloadService made bindable as
 * Android binds it), and a DownloadClient that watches the updates the engine sends.
 */
object EngineHost {

    /** A server on 127.0.0.1 answering the paths it is given. */
    class LocalServer : Closeable {
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }

        fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

        /** Answers every path under [path] with [answer]. */
        fun serve(path: String, answer: (HttpExchange) -> Unit): LocalServer {
            server.createContext(path) { ex -> answer(ex) }
            return this
        }

        /** The Range headers of the requests, in order ("" for a request without one). */
        val ranges: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

        /**
         * Answers [path] with [body] (a null body is a 404), from the offset a Range header asks
         * for, in chunks of [chunk] bytes [pause] ms apart.
         */
        fun serve(path: String, type: String, chunk: Int = 1 shl 20, pause: Long = 0, body: () -> ByteArray?) = serve(path) { ex ->
            val bytes = body()
            val range = ex.requestHeaders.getFirst("Range") ?: ""
            ranges.add(range)
            if (bytes == null) {
                ex.sendResponseHeaders(404, -1)
                ex.close()
                return@serve
            }
            val from = Regex("bytes=(\\d+)-").find(range)?.groupValues?.get(1)?.toInt() ?: 0
            ex.responseHeaders.add("Content-Type", type)
            ex.responseHeaders.add("Accept-Ranges", "bytes")
            if (from > 0) ex.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
            ex.sendResponseHeaders(if (from > 0) 206 else 200, (bytes.size - from).toLong())
            try {
                ex.responseBody.use { out ->
                    var at = from
                    while (at < bytes.size) {
                        val n = minOf(chunk, bytes.size - at)
                        out.write(bytes, at, n)
                        out.flush()
                        at += n
                        if (pause > 0) Thread.sleep(pause)
                    }
                }
            } catch (e: java.io.IOException) {
                // The client went away (a paused download).
            }
        }

        override fun close() = server.stop(0)
    }

    /** The started app, with the engine's service bindable (AppHost, as the start command does). */
    fun startApp(): MainApplication {
        freshProcess()
        val app = RuntimeEnvironment.getApplication() as MainApplication
        AppHost.prepare(app)
        return app
    }

    /**
     * Each test is a new process: the engine's process-wide objects (the HLS manager, the storage
     * helper), which outlive a test in the shared JVM, start over as in a new process. Tests that
     * download through other hosts call it as they end.
     */
    fun freshProcess() {
        val hls = DownloadManager2.instance
        DownloadManager2::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(hls, false)
        hls.entityQueue.clear()
        hls.taskQueue.clear()
        hls.listeners.clear()
        synchronized(hls.dirtyEntities) { hls.dirtyEntities.clear() }
        SafManager::class.java.getDeclaredField("delegate").apply { isAccessible = true }.set(SafManager, null)
    }

    /**
     * Runs the main looper, its clock going with the real one, until [done] or the time is up.
     * Start requests to the running DownloadService (the notification buttons' receiver sends
     * them) reach its onStartCommand, as Android delivers them.
     */
    fun waitFor(seconds: Int = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            deliverServiceStarts()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private var startId = 0

    private fun deliverServiceStarts() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className == DownloadService::class.java.name) {
                DownloadService.instance?.onStartCommand(intent, 0, ++startId)
            }
        }
    }

    /** A file in the app's download folder. */
    fun target(app: MainApplication, name: String) = File(File(app.getExternalFilesDir(null), "Downloads"), name)

    fun download(uid: String, url: String, file: File) = DownloadData().apply {
        dataUid = uid
        title = file.name
        downloadUrl = url
        downloadFile = file.absolutePath
    }

    /** A client of the engine, as the list screen holds one: it loads the first page, then watches. */
    class Watcher(app: MainApplication) {
        val client = DownloadClient(app)
        /**
         * The updates as they arrived, each written to a parcel and read back as it crosses from
         * the ":downloader" process (in one JVM the Messenger hands over the engine's own object).
         */
        val updates = ArrayList<DownloadUpdate>()
        val statuses = ArrayList<DownloadStatus>()

        private var listed: List<DownloadUpdate>? = null

        init {
            client.setFetchListener { list, _, _, _ -> listed = list }
            client.setUpdateObserver { update, _ ->
                val parcel = Parcel.obtain()
                parcel.writeParcelable(update, 0)
                parcel.setDataPosition(0)
                val crossed = parcel.readParcelable<DownloadUpdate>(DownloadUpdate::class.java.classLoader)!!
                parcel.recycle()
                updates.add(crossed)
                statuses.add(crossed.status)
            }
            page()
        }

        /** The first page of the download list, as the list screen loads it. */
        fun page(): List<DownloadUpdate> {
            listed = null
            client.execute(DownloadPageRequest(0, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1))
            waitFor { listed != null }
            return listed!!
        }

        fun add(vararg downloads: DownloadData) = client.execute(AddDownload(arrayListOf(*downloads)))

        /** The last update of the download [uid]. */
        fun last(uid: String) = updates.lastOrNull { it.downloadUid == uid }

        fun ended(uid: String) = last(uid)?.status.let { it == DownloadStatus.COMPLETED || it == DownloadStatus.ERROR }
    }
}
