package com.code.app.downloader

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.MimeTypeMap
import app.player.PlayerViewHolder
import com.code.app.downloader.EngineHost.LocalServer
import com.code.app.downloader.EngineHost.Watcher
import com.code.app.downloader.EngineHost.download
import com.code.app.downloader.EngineHost.startApp
import com.code.app.downloader.EngineHost.target
import com.code.app.downloader.EngineHost.waitFor
import androidx.preference.PreferenceManager
import com.code.app.downloader.manager.DownloadConfigSync
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.MainActivity
import com.google.android.material.tabs.TabLayout
import instadownload.advanceddownloader.com.R
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowNotificationManager

/**
 * The download notifications and their buttons. Each button is a broadcast to the
 * manifest's DownloadNotificationControlReceiver, which hands it to the ":downloader"
 * DownloadService; a tap on a finished download opens MainActivity on the download list, with the
 * file in the viewer.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DownloadNotificationTest {

    private val body = ByteArray(600_000) { (it % 199).toByte() }
    private val serverUp = AtomicBoolean(false)
    private val server = LocalServer()
        .serve("/files/report.pdf", "application/pdf") { if (serverUp.get()) body else null }
        .serve("/files/movie.mp4", "video/mp4", chunk = 16_384, pause = 100) { body }
        .serve("/live/index.m3u8", "application/vnd.apple.mpegurl") { "#EXTM3U\n#EXTINF:4.0,\nseg0.ts\n#EXTINF:4.0,\nseg1.ts\n#EXT-X-ENDLIST\n".toByteArray() }
        .serve("/live/seg0.ts", "video/mp2t") { body.copyOf(1000) }
        .serve("/live/seg1.ts", "video/mp2t") { if (serverUp.get()) body.copyOfRange(1000, 3000) else null }

    @After
    fun stopServer() = server.close()

    private fun notifications(context: Context): ShadowNotificationManager =
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The file the viewer's page plays. */
    private fun viewerFile(list: DownloadListFragment): String =
        list.visibilityManager.listeners.filterIsInstance<PlayerViewHolder>().single()
            .player!!.exoPlayer!!.currentMediaItem!!.localConfiguration!!.uri.path!!

    private fun Notification.button(context: Context, label: Int) =
        actions.single { it.title == context.getString(label) }.actionIntent

    @Test
    fun retryButtonOfTheFailureNotificationDownloadsAgain() {
        val app = startApp()
        val watcher = Watcher(app)
        watcher.add(download("report-1", server.url("/files/report.pdf"), target(app, "report.pdf")))

        // The automatic retries fail too: the failure notification is posted under the download id.
        waitFor { watcher.last("report-1")?.status == DownloadStatus.ERROR }
        val downloadId = watcher.last("report-1")!!.downloadId
        waitFor(5) { notifications(app).getNotification(downloadId) != null }
        val failure = notifications(app).getNotification(downloadId)
        assertNotNull("statuses seen: ${watcher.statuses}", failure)
        assertEquals(app.getString(R.string.title_download_fail), failure.extras.getString(Notification.EXTRA_TITLE))

        // The user presses Retry once the server is back.
        serverUp.set(true)
        failure.button(app, R.string.btn_retry).send()
        waitFor { watcher.last("report-1")?.status == DownloadStatus.COMPLETED }
        val done = watcher.last("report-1")!!
        assertEquals("statuses seen: ${watcher.statuses}", DownloadStatus.COMPLETED, done.status)
        assertEquals(downloadId, done.downloadId)
        assertArrayEquals(body, File(done.downloadFile).readBytes())
        // The failure notification went with the retry (completion ones are off by default).
        assertNull(notifications(app).getNotification(downloadId))
        watcher.client.destroy()
    }

    @Test
    fun aFailedStreamHasItsNotificationAndRetriesThroughIt() {
        val app = startApp()
        val watcher = Watcher(app)
        watcher.add(download("live-1", server.url("/live/index.m3u8"), target(app, "live.mp4")))

        // A segment is missing: the HLS download fails and says so in a notification.
        waitFor { watcher.last("live-1")?.status == DownloadStatus.ERROR }
        val downloadId = watcher.last("live-1")!!.downloadId
        waitFor(5) { notifications(app).getNotification(downloadId) != null }
        val failure = notifications(app).getNotification(downloadId)
        assertNotNull("statuses seen: ${watcher.statuses}", failure)

        serverUp.set(true)
        failure.button(app, R.string.btn_retry).send()
        waitFor { watcher.last("live-1")?.status == DownloadStatus.COMPLETED }
        val done = watcher.last("live-1")!!
        assertEquals("statuses seen: ${watcher.statuses}", DownloadStatus.COMPLETED, done.status)
        assertArrayEquals(body.copyOf(3000), File(done.downloadFile).readBytes())
        assertNull(notifications(app).getNotification(downloadId))
        watcher.client.destroy()
    }

    @Test
    fun summaryButtonsPauseAndResumeAndTheFinishedDownloadOpensInTheList() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        val app = startApp()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val watcher = Watcher(app)
        // Completion notifications are opt-in: switched on as Settings does it (the preference,
        // then the config file synced and reloaded by the service).
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        preferences.edit().putBoolean(app.getString(R.string.pref_key_download_notification_completion), true).apply()
        DownloadConfigSync.syncConfig(app, watcher.client, preferences)
        val configFile = File(app.filesDir, "download_config.json")
        waitFor { configFile.exists() && configFile.readText().contains("\"showNotificationCompleted\":true") }
        // Into the public Downloads folder: the viewer takes a file's type from the first dot of its path.
        watcher.add(download("movie-1", server.url("/files/movie.mp4"), File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "movie.mp4")))

        // While it runs, the summary notification carries Pause all and Resume all.
        waitFor { watcher.last("movie-1")?.let { it.status == DownloadStatus.DOWNLOADING && it.downloadedBytes > 0 } == true }
        val summary = notifications(app).getNotification(3495)
        assertNotNull("statuses seen: ${watcher.statuses}", summary)
        summary.button(app, R.string.btn_pause_all).send()
        waitFor { watcher.last("movie-1")?.status == DownloadStatus.PAUSED }
        val paused = watcher.last("movie-1")!!
        assertEquals(DownloadStatus.PAUSED, paused.status)
        assertTrue(File(paused.downloadFile).length() < body.size)

        // Resume all goes on from where the file stopped.
        summary.button(app, R.string.btn_resume_all).send()
        waitFor { watcher.last("movie-1")?.status == DownloadStatus.COMPLETED }
        val done = watcher.last("movie-1")!!
        assertEquals(DownloadStatus.COMPLETED, done.status)
        assertEquals(paused.downloadId, done.downloadId)
        assertTrue("ranges asked: ${server.ranges}", server.ranges.last().startsWith("bytes=") && server.ranges.last() != "bytes=0-")
        assertArrayEquals(body, File(done.downloadFile).readBytes())

        // Its row in the list reads all bytes, whenever the engine's last progress report came.
        val list = activity.get().downloadListFragment()!!
        waitFor(5) { list.adapter!!.items.any { it.update.status == DownloadStatus.COMPLETED } }
        assertEquals(1f, list.adapter!!.items.single().update.progress)

        // A tap on the completion notification brings the download list forward and opens the
        // file in the viewer, from the More tab and with the app not running.
        waitFor(5) { notifications(app).getNotification(done.downloadId)?.channelId == "download_complete" }
        val completion = notifications(app).getNotification(done.downloadId)
        assertNotNull(completion)
        val tabs = activity.get().findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.select()
        completion.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity.ACTION_DOWNLOAD_COMPLETED, opened.action)
        assertEquals("movie-1", opened.getStringExtra("data_item_id"))
        activity.newIntent(opened)
        waitFor(1) { false }
        assertEquals(0, tabs.selectedTabPosition)
        assertEquals(View.VISIBLE, activity.get().findViewById<View>(R.id.downloadList).visibility)
        assertTrue(viewerFile(list).endsWith("/movie.mp4"))
        list.imageViewer!!.close()
        activity.pause().stop().destroy()
        val cold = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get().downloadListFragment()!!
        waitFor(10) { cold.imageViewer != null }
        assertTrue(viewerFile(cold).endsWith("/movie.mp4"))
        cold.imageViewer!!.close()
        watcher.client.destroy()
    }

    @Test
    fun theServiceStaysInTheForegroundWhileADownloadRuns() {
        val app = startApp()
        val watcher = Watcher(app)
        watcher.add(download("movie-2", server.url("/files/movie.mp4"), target(app, "movie.mp4")))

        waitFor { watcher.last("movie-2")?.let { it.status == DownloadStatus.DOWNLOADING && it.downloadedBytes > 0 } == true }
        val service = shadowOf(DownloadService.instance!!)
        assertEquals(3495, service.lastForegroundNotificationId)
        assertFalse("statuses seen: ${watcher.statuses}", service.isForegroundStopped)
        waitFor { watcher.ended("movie-2") }
        watcher.client.destroy()
    }
}
