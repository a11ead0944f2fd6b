/*
 * Each test starts the app with EngineHost.startApp, queues one or more requests through a Watcher
 * and polls with waitFor until the Watcher has seen each uid end. It then checks the status
 * updates, the written files, the shadowed notification manager and, in the first test, the
 * download list. The LocalServer field is built for each test instance and closed after it. It
 * serves four paths: two fixed byte bodies, a path with no body and a body streamed in timed
 * parts.
 */
package com.code.app.downloader

import com.code.app.downloader.EngineHost.LocalServer
import com.code.app.downloader.EngineHost.Watcher
import com.code.app.downloader.EngineHost.download
import com.code.app.downloader.EngineHost.startApp
import com.code.app.downloader.EngineHost.target
import com.code.app.downloader.EngineHost.waitFor
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.MainActivity
import instadownload.advanceddownloader.com.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/**
 * Downloads queued through the app's own client land in their files: DownloadClient sends the
 * AddDownload command over the Messenger binding to the ":downloader" DownloadService the manifest
 * declares, whose TotalDownloadManager resolves the name and path and hands each request to Fetch,
 * which fetches it from a server on the loopback address. A link the server does not have ends
 * failed; the others are not held up by it. The download list of the started MainActivity shows
 * the three rows with their end states; the notifications show the failure and the summary.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DownloadEngineTest {

    /**
     * Each byte depends on its position, with a period of 253, so a part that is missing, repeated
     * or written in the wrong place fails the array comparison. 300,000 bytes are also exactly the
     * three 100,000-byte parts that the unsized path streams.
     */
    private val clip = ByteArray(300_000) { (it * 7 % 253).toByte() }
    private val photo = ByteArray(80_000) { (it % 101).toByte() }
    /**
     * The gone path's body is null, and the first test expects its download to end in ERROR.
     */
    private val server = LocalServer()
        .serve("/media/clip.mp4", "video/mp4") { clip }
        .serve("/media/photo.jpg", "image/jpeg") { photo }
        .serve("/media/gone.mp4", "video/mp4") { null }
        .serve("/media/unsized.mp4") { ex ->
            ex.responseHeaders.add("Content-Type", "video/mp4")
            // With com.sun.net.httpserver, a length of 0 sends the body chunked and without a
            // Content-Length, so the client cannot know the total size.
            ex.sendResponseHeaders(200, 0)
            // Three flushed parts with a 1.1 s pause after each keep the transfer running past
            // three seconds, which leaves time to observe DOWNLOADING updates and the progress bar
            // while it is still running.
            ex.responseBody.use { out -> for (part in 0 until 3) { out.write(clip, part * 100_000, 100_000); out.flush(); Thread.sleep(1_100) } }
        }

    /**
     * The server runs on a field of the test instance, so every test gets its own server and has
     * it closed at the end.
     */
    @After
    fun stopServer() = server.close()

    @Test
    fun queuedDownloadsAreFetchedIntoTheirFilesAndABadLinkFails() {
        val app = startApp()
        // The launcher intent starts MainActivity as a normal launch would, with the download list
        // in place.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val list = activity.supportFragmentManager.findFragmentById(R.id.downloadList) as DownloadListFragment
        val watcher = Watcher(app)
        // All three are queued at once; the failing gone-1 must not keep the other two from
        // completing.
        watcher.add(
            download("clip-1", server.url("/media/clip.mp4"), target(app, "clip.mp4")),
            download("photo-1", server.url("/media/photo.jpg"), target(app, "photo.jpg")),
            download("gone-1", server.url("/media/gone.mp4"), target(app, "gone.mp4"))
        )

        waitFor { listOf("clip-1", "photo-1", "gone-1").all { watcher.ended(it) } }
        for ((uid, body) in listOf("clip-1" to clip, "photo-1" to photo)) {
            val done = watcher.last(uid)!!
            assertEquals("$uid: ${watcher.statuses} ${done.error}", DownloadStatus.COMPLETED, done.status)
            // No file of that name exists yet, so the path must be the target itself and not a
            // renamed copy.
            assertEquals(target(app, File(done.downloadFile).name).absolutePath, done.downloadFile)
            assertArrayEquals(body, File(done.downloadFile).readBytes())
            assertEquals(body.size.toLong(), done.totalSize)
        }
        assertEquals(DownloadStatus.ERROR, watcher.last("gone-1")!!.status)
        // The notifications: the bad link's failure, and the summary of the three.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The failure notification is posted under the failed request's downloadId.
        assertEquals(app.getString(R.string.title_download_fail),
            notifications.getNotification(watcher.last("gone-1")!!.downloadId)?.extras?.getString(Notification.EXTRA_TITLE))
        // The summary text is updated on its own schedule, so it is polled until the counts read 3
        // in total and 1 failed.
        waitFor(5) { notifications.getNotification(3495)?.extras?.getString(Notification.EXTRA_TEXT)?.startsWith("3 downloads: 0 queued, 0 paused, 0 downloading, 1 failed") == true }
        val summary = notifications.getNotification(3495)?.extras?.getString(Notification.EXTRA_TEXT)
        assertTrue("summary: $summary", summary!!.startsWith("3 downloads: 0 queued, 0 paused, 0 downloading, 1 failed"))
        // The list fills in asynchronously, so it is polled until it has three rows and none of
        // them is still QUEUED.
        waitFor(5) { list.adapter!!.items.size == 3 && list.adapter!!.items.none { it.update.status == DownloadStatus.QUEUED } }
        val rows = list.adapter!!.items.associate { it.update.downloadUid to it.update.status }
        assertEquals(mapOf("clip-1" to DownloadStatus.COMPLETED, "photo-1" to DownloadStatus.COMPLETED, "gone-1" to DownloadStatus.ERROR), rows)
        watcher.client.destroy()
    }

    @Test
    fun aFileOfTheSameNameWithACapitalExtensionIsKeptAndTheDownloadTakesTheNextName() {
        val app = startApp()
        val watcher = Watcher(app)
        // An existing three-byte clip.MP4 is created first, and the download is pointed at that
        // same file.
        val old = target(app, "clip.MP4").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        watcher.add(download("clip-2", server.url("/media/clip.mp4"), old))

        waitFor { watcher.ended("clip-2") }
        val done = watcher.last("clip-2")!!
        assertEquals("${watcher.statuses} ${done.error}", DownloadStatus.COMPLETED, done.status)
        // With clip.MP4 taken, the next name is clip(1).MP4, and the extension keeps its capitals.
        assertEquals(target(app, "clip(1).MP4").absolutePath, done.downloadFile)
        assertArrayEquals(clip, File(done.downloadFile).readBytes())
        // The existing file must be left exactly as it was.
        assertArrayEquals(byteArrayOf(1, 2, 3), old.readBytes())
        watcher.client.destroy()
    }

    @Test
    fun aDownloadOfUnknownSizeShowsNoProgressOutsideTheBar() {
        val app = startApp()
        val watcher = Watcher(app)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val bars = ArrayList<Int>()
        watcher.add(download("unsized-1", server.url("/media/unsized.mp4"), target(app, "unsized.mp4")))

        waitFor {
            // Each poll records the summary notification's progress value, so the bar is sampled
            // all through the transfer.
            notifications.getNotification(3495)?.extras?.getInt(Notification.EXTRA_PROGRESS)?.let { bars.add(it) }
            watcher.ended("unsized-1")
        }
        assertEquals("${watcher.statuses}", DownloadStatus.COMPLETED, watcher.last("unsized-1")!!.status)
        assertArrayEquals(clip, File(watcher.last("unsized-1")!!.downloadFile).readBytes())
        val progress = watcher.updates.filter { it.downloadUid == "unsized-1" && it.status == DownloadStatus.DOWNLOADING }.map { it.progress }
        // Even with no total size, every DOWNLOADING update must report a progress value between 0
        // and 1.
        assertTrue("$progress", progress.isNotEmpty() && progress.all { it in 0f..1f })
        assertTrue("$bars", bars.all { it in 0..1000 })
        watcher.client.destroy()
    }
}
