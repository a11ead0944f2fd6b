package com.code.app.downloader

import android.database.sqlite.SQLiteDatabase
import android.content.Intent
import android.media.MediaFormat
import android.os.Environment
import android.provider.DocumentsContract
import com.code.app.downloader.EngineHost.LocalServer
import com.code.app.downloader.EngineHost.Watcher
import com.code.app.downloader.EngineHost.download
import com.code.app.downloader.EngineHost.startApp
import com.code.app.downloader.EngineHost.target
import com.code.app.downloader.EngineHost.waitFor
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.google.gson.Gson
import commands.DeleteDownloads
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import start.ExternalStorageDocuments

/**
 * An m3u8 link added through the app's client goes from TotalDownloadManager to the HLS
 * downloader (DownloadManager2): the playlist is read, its segments are fetched from a server on
 * the loopback address (three at a time) and joined, in order, into the one output file; the
 * download is kept as a row of the HLS Room database (where the older JSON list is moved too) and
 * listed like a plain download. A stream with a separate audio rendition is downloaded with its
 * sound and muxed (FallbackMuxer), then moved into its folder through the storage access framework,
 * which only a folder the user granted (a tree of the system's documents provider) lets through.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HlsDownloadTest {

    private val segments = (0 until 5).map { n -> ByteArray(40_000 + n * 1000) { (it + n * 31).toByte() } }
    private val low = ByteArray(30_000) { 7 }

    private fun mediaPlaylist(prefix: String = "seg") = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n")
        for (n in segments.indices) append("#EXTINF:4.0,\n$prefix$n.ts\n")
        append("#EXT-X-ENDLIST\n")
    }.toByteArray()

    private val server = LocalServer()
        .serve("/live/index.m3u8", "application/vnd.apple.mpegurl") { mediaPlaylist() }
        .serve("/master/main.m3u8", "application/vnd.apple.mpegurl") {
            ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=300000,RESOLUTION=426x240\nlow/index.m3u8\n" +
                "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720\nhigh/index.m3u8\n").toByteArray()
        }
        .serve("/master/low/index.m3u8", "application/vnd.apple.mpegurl") { "#EXTM3U\n#EXTINF:4.0,\nlow.ts\n#EXT-X-ENDLIST\n".toByteArray() }
        .serve("/master/low/low.ts", "video/mp2t") { low }
        .serve("/master/high/index.m3u8", "application/vnd.apple.mpegurl") { mediaPlaylist() }
        .serve("/rooted/main.m3u8", "application/vnd.apple.mpegurl") {
            ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=300000,AVERAGE-BANDWIDTH=290000\n/master/low/index.m3u8\n" +
                "#EXT-X-STREAM-INF:BANDWIDTH=1500000,AVERAGE-BANDWIDTH=200000\n/rooted/high.m3u8\n").toByteArray()
        }
        .serve("/rooted/high.m3u8", "application/vnd.apple.mpegurl") { mediaPlaylist("/live/seg") }
        .serve("/live/playlist", "application/vnd.apple.mpegurl") { mediaPlaylist() }
        .serve("/live/playlist.php", "application/vnd.apple.mpegurl") { mediaPlaylist() }

    private val audio = ByteArray(20_000) { (it % 11).toByte() }

    init {
        // A master playlist whose stream takes its sound from a separate audio rendition.
        server.serve("/av/main.m3u8", "application/vnd.apple.mpegurl") {
            ("#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",DEFAULT=YES,URI=\"audio/index.m3u8\"\n" +
                "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720,AUDIO=\"aud\"\nvideo/index.m3u8\n").toByteArray()
        }
        server.serve("/av/video/index.m3u8", "application/vnd.apple.mpegurl") { mediaPlaylist() }
        server.serve("/av/audio/index.m3u8", "application/vnd.apple.mpegurl") { "#EXTM3U\n#EXTINF:20.0,\nsound.aac\n#EXT-X-ENDLIST\n".toByteArray() }
        server.serve("/av/audio/sound.aac", "audio/aac") { audio }
        for (n in segments.indices) {
            server.serve("/av/video/seg$n.ts", "video/mp2t") { segments[n] }
            server.serve("/live/seg$n.ts", "video/mp2t") { segments[n] }
            server.serve("/master/high/seg$n.ts", "video/mp2t") { segments[n] }
        }
    }

    @After
    fun stopServer() {
        server.close()
        EngineHost.freshProcess()
    }

    /** Adds [download] through [watcher], waits for it to end and gives its last update, which must be COMPLETED. */
    private fun completed(watcher: Watcher, download: DownloadData): DownloadUpdate {
        val uid = download.dataUid
        watcher.add(download)
        waitFor(30) { watcher.ended(uid) }
        val done = watcher.last(uid)!!
        assertEquals("$uid statuses seen: ${watcher.statuses} ${done.error}", DownloadStatus.COMPLETED, done.status)
        return done
    }

    private fun joined(range: IntRange) = range.map { segments[it] }.fold(ByteArray(0)) { all, s -> all + s }

    @Test
    fun playlistSegmentsAreJoinedIntoTheFileAndKeptInTheDatabase() {
        val app = startApp()
        val watcher = Watcher(app)
        val done = completed(watcher, download("stream-1", server.url("/live/index.m3u8"), target(app, "stream.mp4")))
        assertTrue("statuses seen: ${watcher.statuses}", DownloadStatus.DOWNLOADING in watcher.statuses)
        assertEquals(target(app, "stream.mp4").absolutePath, done.downloadFile)
        assertArrayEquals(joined(0..4), File(done.downloadFile).readBytes())

        // The HLS database holds the download's row, completed, with its file.
        val db = app.getDatabasePath("hls-downloads.db")
        var row: List<String>? = null
        waitFor(5) {
            SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use {
                it.rawQuery("SELECT uid, status, file FROM HLSDownload", null).use { c ->
                    row = if (c.moveToFirst()) listOf(c.getString(0), c.getString(1), c.getString(2)) else null
                }
            }
            row?.get(1) == DownloadStatus.COMPLETED.name
        }
        assertEquals(listOf(done.downloadId.toString(), DownloadStatus.COMPLETED.name, done.downloadFile), row)
        // The list shows it like a plain download (an HLS row is known by its download id).
        assertEquals(DownloadStatus.COMPLETED, watcher.page().single { it.downloadId == done.downloadId }.status)
        watcher.client.destroy()
    }

    @Test
    fun theOldJsonListIsMovedIntoTheDatabase() {
        // A download kept by an older version in files/hls_downloads.json.
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.getExternalFilesDir(null), "old.mp4").apply { parentFile!!.mkdirs(); writeBytes(joined(0..1)) }
        val old = DownloadUpdate().apply {
            downloadUid = "old-1"
            downloadUrl = server.url("/live/index.m3u8")
            downloadTitle = file.name
            downloadFile = file.absolutePath
            downloadId = 4242
            status = DownloadStatus.COMPLETED
        }
        val json = File(app.filesDir, "hls_downloads.json")
        json.writeText(Gson().toJson(listOf(old)))

        val watcher = Watcher(startApp())
        waitFor(10) { !json.exists() && watcher.page().any { it.downloadId == 4242 } }
        val listed = watcher.page().single { it.downloadId == 4242 }
        assertEquals(DownloadStatus.COMPLETED, listed.status)
        assertEquals(file.absolutePath, listed.downloadFile)
        assertTrue(!json.exists())
        SQLiteDatabase.openDatabase(app.getDatabasePath("hls-downloads.db").path, null, SQLiteDatabase.OPEN_READONLY).use {
            it.rawQuery("SELECT uid, status FROM HLSDownload", null).use { c ->
                assertTrue(c.moveToFirst())
                assertEquals(4242, c.getInt(0))
                assertEquals(DownloadStatus.COMPLETED.name, c.getString(1))
            }
        }
        watcher.client.destroy()
    }

    @Test
    fun anOldJsonListTheDatabaseRefusesIsKept() {
        // The list still names a download the database already holds, as after a start that
        // stopped between the move and the delete; its other download must not be lost.
        val app = RuntimeEnvironment.getApplication()
        val json = File(app.filesDir, "hls_downloads.json")
        val old = { id: Int -> DownloadUpdate().apply {
            downloadUid = "old-$id"; downloadUrl = server.url("/live/index.m3u8"); downloadTitle = "old-$id.mp4"
            downloadFile = File(app.getExternalFilesDir(null), downloadTitle).path; downloadId = id; status = DownloadStatus.COMPLETED
        } }
        json.writeText(Gson().toJson(listOf(old(4242))))
        var watcher = Watcher(startApp())
        waitFor(10) { !json.exists() && watcher.page().any { it.downloadId == 4242 } }
        watcher.client.destroy()

        json.writeText(Gson().toJson(listOf(old(4242), old(4243))))
        watcher = Watcher(startApp())
        waitFor(10) { watcher.page().any { it.downloadId == 4242 } }
        assertTrue(json.exists())
        assertEquals(listOf(4242), rows(app))
        watcher.client.destroy()
    }

    private fun rows(app: android.content.Context): List<Int> =
        SQLiteDatabase.openDatabase(app.getDatabasePath("hls-downloads.db").path, null, SQLiteDatabase.OPEN_READONLY).use {
            it.rawQuery("SELECT uid FROM HLSDownload", null).use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() }
        }

    @Test
    fun aDeletedStreamLosesItsFileItsCacheAndItsRow() {
        val app = startApp()
        val watcher = Watcher(app)
        val done = completed(watcher, download("gone-1", server.url("/live/index.m3u8"), target(app, "gone.mp4")))
        waitFor(5) { rows(app) == listOf(done.downloadId) }
        assertEquals(listOf(done.downloadId), rows(app))

        watcher.client.execute(DeleteDownloads(listOf(done.downloadId)))
        waitFor(10) { DownloadStatus.DELETED in watcher.statuses && rows(app).isEmpty() }
        assertEquals(DownloadStatus.DELETED, watcher.statuses.last())
        assertTrue(!File(done.downloadFile).exists())
        assertTrue(!File(app.getExternalFilesDir("downloads"), "file_${done.downloadId}").exists())
        assertEquals(emptyList<Int>(), rows(app))
        assertTrue(watcher.page().none { it.downloadId == done.downloadId })
        watcher.client.destroy()
    }

    @Test
    fun aStreamWithSeparateSoundIsMuxedAndMovedOnlyIntoAGrantedFolder() {
        val app = startApp()
        val url = server.url("/av/main.m3u8")
        val watcher = Watcher(app)

        /** Downloads the stream into [target]; gives the update it ended with and the muxed temp file. */
        fun muxedInto(uid: String, target: File): Pair<DownloadUpdate, File> {
            // The engine's id of the download, and the files PlaylistDownload writes before the move.
            val id = 31 * url.hashCode() + target.absolutePath.hashCode()
            val work = File(app.getExternalFilesDirs("downloads").first(), "file_$id")
            val videoTmp = File(work, "${Math.abs(id)}_tmp_video.mp4")
            val audioTmp = File(work, "${Math.abs(id)}_tmp_audio.m4a")
            // What the framework's extractor finds in them (Robolectric's extractor reads no media).
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoTmp.absolutePath), MediaFormat.createVideoFormat("video/avc", 1280, 720), joined(0..4))
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(audioTmp.absolutePath), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), audio)
            watcher.statuses.clear()
            watcher.add(download(uid, url, target))
            waitFor(30) { watcher.ended(uid) }
            val done = watcher.last(uid)!!
            assertEquals(id, done.downloadId)
            assertTrue("statuses seen: ${watcher.statuses} ${done.error}", DownloadStatus.PROCESSING in watcher.statuses)
            return done to File(work, "${Math.abs(id)}_muxed_output.mp4")
        }

        // The muxed file is moved through the storage access framework; a folder without a
        // granted tree ends the download failed, with the folder named.
        val ungranted = target(app, "show.mp4")
        val (failed, muxed) = muxedInto("show-1", ungranted)
        // The muxer (FallbackMuxer, no FFmpeg class) wrote the video's samples, then the sound's.
        assertArrayEquals(joined(0..4) + audio, muxed.readBytes())
        assertEquals(DownloadStatus.ERROR, failed.status)
        assertTrue(failed.error?.message, failed.error?.message!!.startsWith("Could not create out stream for ${ungranted.absolutePath}"))
        assertTrue(!ungranted.exists())

        // A folder of the device's storage the user picked: the app holds its tree for good, as
        // SAFManager takes it from the picker's answer (the system's documents provider serves it).
        ExternalStorageDocuments.install(app)
        val folder = File(Environment.getExternalStorageDirectory(), "Movies/Saved").apply { mkdirs() }
        app.contentResolver.takePersistableUriPermission(
            DocumentsContract.buildTreeDocumentUri(ExternalStorageDocuments.AUTHORITY, "primary:Movies/Saved"),
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        val granted = File(folder, "show.mp4")
        val (done, moved) = muxedInto("show-2", granted)
        assertEquals("statuses seen: ${watcher.statuses} ${done.error}", DownloadStatus.COMPLETED, done.status)
        assertEquals(granted.absolutePath, done.downloadFile)
        assertArrayEquals(joined(0..4) + audio, granted.readBytes())
        assertTrue(!moved.exists())
        assertEquals(DownloadStatus.COMPLETED, watcher.page().single { it.downloadId == done.downloadId }.status)
        watcher.client.destroy()
    }

    @Test
    fun aTrimmedDownloadKeepsOnlyTheSegmentsOfItsRange() {
        val app = startApp()
        val watcher = Watcher(app)
        // From 5 s to 13 s of five 4-second segments: the second to the fourth.
        val done = completed(watcher, download("clip-1", server.url("/live/index.m3u8"), target(app, "clip.mp4")).apply {
            regionDownloadable = true
            regionStart = 5_000
            regionEnd = 13_000
            regionLength = 8_000
        })
        assertArrayEquals(joined(1..3), File(done.downloadFile).readBytes())
        watcher.client.destroy()
    }

    @Test
    fun aMasterPlaylistDownloadsItsHighestBandwidthStream() {
        val app = startApp()
        val watcher = Watcher(app)
        val done = completed(watcher, download("master-1", server.url("/master/main.m3u8"), target(app, "show.mp4")))
        assertArrayEquals(joined(0..4), File(done.downloadFile).readBytes())
        watcher.client.destroy()
    }

    @Test
    fun aMasterPlaylistPicksItsStreamByBandwidthAndResolvesRootRelativeEntries() {
        val app = startApp()
        val watcher = Watcher(app)
        val done = completed(watcher, download("rooted-1", server.url("/rooted/main.m3u8"), target(app, "rooted.mp4")))
        assertArrayEquals(joined(0..4), File(done.downloadFile).readBytes())
        watcher.client.destroy()
    }

    @Test
    fun aRangeEndingInTheFirstSegmentKeepsOnlyThatSegment() {
        val app = startApp()
        val watcher = Watcher(app)
        val done = completed(watcher, download("clip-0", server.url("/live/index.m3u8"), target(app, "clip0.mp4")).apply {
            regionDownloadable = true
            regionStart = 1_000
            regionEnd = 3_000
            regionLength = 2_000
        })
        assertArrayEquals(joined(0..0), File(done.downloadFile).readBytes())
        watcher.client.destroy()
    }

    @Test
    fun aPlaylistWithoutM3u8InItsUrlIsDownloadedAsAStream() {
        val app = startApp()
        val watcher = Watcher(app)
        // Known first by the file name it is saved as, then by the type the server gives.
        for ((uid, path, name) in listOf(
            Triple("named-1", "/live/playlist", "named.m3u8"),
            Triple("typed-1", "/live/playlist.php", "typed"),
        )) {
            val done = completed(watcher, download(uid, server.url(path), target(app, name)))
            assertArrayEquals(uid, joined(0..4), File(done.downloadFile).readBytes())
        }
        watcher.client.destroy()
    }
}
