/*
 * Drives the link-input dialog from a shared link to finished downloads. share() launches
 * MainActivity with a shared text, and the dialog resolves the link against the local SiteServer;
 * files() waits until rows or an error appear. For sites read in a WebView, pageScript() waits for
 * the shadow page and hands it a JSON result. download() then taps Download and runs until the
 * download list matches. The server's request log shows which endpoints each site's chain called,
 * and the shared state is cleared after every test.
 */
package com.code.app.view.download

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.code.app.downloader.EngineHost
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.view.main.MainActivity
import instadownload.advanceddownloader.com.R
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import sites.SiteServer
import start.AppHost
import start.StartUp

/**
 * A link shared to the app opens the input dialog, which resolves it through the site's own
 * chain against the stand-in server (src/test/resources/sites) and lists the files found, or shows
 * the app's own message. Where the app reads a page in a WebView, the test hands in the page
 * script's result (Robolectric runs no JavaScript).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScriptWebView::class])
class LinkInputTest {

    /**
     * The application Robolectric created for this test; every share() launches into it.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun clear() {
        // The opened pages and the request log outlive a single test, so both are emptied, and
        // EngineHost.freshProcess() is called before the next test starts.
        PageScriptWebView.opened.clear()
        sites.requests.clear()
        EngineHost.freshProcess()
    }

    companion object {
        /**
         * One server serves the whole class, so its request log keeps growing until clear()
         * empties it after each test.
         */
        lateinit var sites: SiteServer

        // Before the app is created: its graph reads the base-URL settings.
        @JvmStatic
        @BeforeClass
        fun start() {
            sites = SiteServer.fromTestData().pointAppAt()
        }

        @JvmStatic
        @AfterClass
        fun stop() = sites.close()
    }

    /**
     * Set by share() and by the clipboard test; download() reads the list fragment from it, so one
     * of them must run first.
     */
    private lateinit var activity: MainActivity

    /**
     * The shared text has a word before the link, so the app must pick the link out of the text.
     * AppHost.prepare runs before each launch. The !! calls fail the test if the list fragment or
     * its input dialog is missing.
     */
    private fun share(link: String): DownloadInputView {
        AppHost.prepare(app)
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See $link")
            .setClass(app, MainActivity::class.java)
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return activity.downloadListFragment()!!.inputController!!.inputView!!
    }

    /**
     * Polls for up to 10 seconds, running the main looper between checks so work posted from
     * background threads is delivered. On timeout it returns without failing, leaving the caller's
     * asserts to report it, and runs the looper once more.
     */
    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun files(input: DownloadInputView): List<FileInfo> {
        // Stops waiting once a file is listed or the error text is visible, so an error case
        // returns an empty list instead of waiting out the timeout.
        waitFor { input.fileCount > 0 || input.tvErrorMessage.visibility == View.VISIBLE }
        // The adapter's data is filtered down to its FileInfo entries.
        return input.adapter.data.filterIsInstance<FileInfo>()
    }

    /**
     * Waits until the shadow WebView has opened a page, then reports the script result to the last
     * one, with {base} replaced by the server URL minus its trailing slash. It returns the URL
     * that page loaded, so tests can check where a short link led.
     */
    private fun pageScript(result: String): String {
        waitFor { PageScriptWebView.opened.isNotEmpty() }
        PageScriptWebView.opened.last().report(result.replace("{base}", sites.url.trimEnd('/')))
        return PageScriptWebView.opened.last().lastLoadedUrl
    }

    /** Taps the dialog's Download and runs until the download list's rows satisfy [done]. */
    private fun download(done: (List<DownloadUpdate>) -> Boolean): List<DownloadUpdate> {
        val label = app.getString(R.string.btn_download)
        // Taps Download in the last shown dialog that has that label; assertTrue fails if nothing
        // with the label was tapped.
        assertTrue(StartUp.tap(StartUp.showingDialogs(label).last().window!!.decorView, label))
        val list = activity.downloadListFragment()!!
        // The adapter may still be null while the list builds; the null check makes the condition
        // false until rows exist and satisfy done.
        StartUp.runUntil { list.adapter?.items?.map { it.update }?.let(done) == true }
        return list.adapter!!.items.map { it.update }
    }

    @Test
    fun eachFileOfAPostIsARowAndDownloadFetchesTheChosenOnes() {
        val input = share("https://www.instagram.com/p/CzTrip01/")
        val files = files(input)

        // The request log proves the post was read through its JSON endpoint.
        assertTrue(sites.requests.contains("GET /instagram/p/CzTrip01?__a=1"))
        assertEquals(app.getString(R.string.message_download_files_found, 3), input.tvFileInfo.text.toString())
        // Names come without an extension, and the third entry is a video that carries the post's
        // page title.
        assertEquals(listOf("trip-cover", "lake", "hike"), files.map { it.name })
        assertEquals(listOf("trip-cover.jpg", "lake.jpg", "hike.jpg").map { sites.url + "cdn/" + it }, files.map { it.thumbnail })
        assertEquals("Weekend trip", files[2].pageTitle)
        assertTrue(files[2].isVideo)
        assertEquals(View.VISIBLE, input.ibSelectAllDownload.visibility)
        // Selects every listed file, so all three go to the download list.
        input.ibSelectAllDownload.performClick()
        val rows = download { rows -> rows.count { it.status == DownloadStatus.COMPLETED } == 3 }

        // The video is saved as .mp4, while the images keep .jpg.
        assertEquals(setOf("trip-cover.jpg", "lake.jpg", "hike.mp4"), rows.map { File(it.downloadFile).name }.toSet())
        assertTrue(sites.requests.containsAll(listOf("GET /cdn/trip-cover.jpg", "GET /cdn/lake.jpg", "GET /cdn/hike.mp4")))
        val cover = rows.single { it.downloadFile.endsWith("trip-cover.jpg") }
        // The saved cover must be as long as the served test resource, which shows the whole file
        // arrived.
        assertEquals(File(javaClass.getResource("/sites/cdn/trip-cover.jpg")!!.toURI()).length(), File(cover.downloadFile).length())
        assertEquals("1080x1350", cover.metadata)
    }

    @Test
    fun twitchVideoStartsOnItsBestStreamAndAudioOnlyStillGivesTheSound() {
        val input = share("https://www.twitch.tv/videos/1234567")
        val page = pageScript("""[{"url": "{base}/twitch-hls/v123/master.m3u8", "isLiveStream": true}]""")
        val video = files(input).single()

        assertEquals("https://www.twitch.tv/videos/1234567", page)
        assertTrue(sites.requests.any { it.startsWith("POST /twitch-id/oauth2/token?client_id=") })
        assertTrue(sites.requests.contains("GET /twitch-api/helix/videos?id=1234567"))
        assertEquals("Speedrun finale", video.name)
        // The variations come in this order, and the audio entry also carries height 1080. The
        // spinner must preselect index 1, the 1080p60 stream.
        assertEquals(listOf("480p30" to 480, "1080p60" to 1080, "Audio only" to 1080),
            video.variations!!.map { it.qualityLabel to it.dimensions!!.height })
        val spinner = input.fileListView.findViewById<Spinner>(R.id.spinnerDimens)
        assertEquals(1, spinner.selectedItemPosition)
        val best = download { rows -> rows.any { it.status == DownloadStatus.COMPLETED } }.single()
        // A metadata of 0x1080 means width 0 and height 1080.
        assertEquals(listOf("Speedrun finale.mp4", "0x1080"), listOf(File(best.downloadFile).name, best.metadata))
        assertTrue(sites.requests.contains("GET /twitch-hls/v123/1080p60/seg0.ts"))

        // Another time, the user picks Audio only.
        PageScriptWebView.opened.clear()
        // Clearing the opened pages above makes pageScript wait for this dialog's WebView instead
        // of reporting to the first one.
        val again = share("https://www.twitch.tv/videos/1234567")
        pageScript("""[{"url": "{base}/twitch-hls/v123/master.m3u8", "isLiveStream": true}]""")
        files(again)
        // Index 2 is Audio only; idling lets the spinner's selection take effect before Download
        // is tapped.
        again.fileListView.findViewById<Spinner>(R.id.spinnerDimens).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        // The first download is still in the list, so two completed rows mean the audio one is
        // done too; it is saved as .m4a.
        val rows = download { rows -> rows.count { it.status == DownloadStatus.COMPLETED } == 2 }
        assertEquals(setOf("Speedrun finale.mp4", "Speedrun finale.m4a"), rows.map { File(it.downloadFile).name }.toSet())
    }

    @Test
    fun anEndBeforeTheStartOfAChosenQualityIsShownOnItsRow() {
        val input = share("https://www.twitch.tv/videos/1234567")
        pageScript("""[{"url": "{base}/twitch-hls/v123/master.m3u8", "isLiveStream": true}]""")
        files(input)
        // Start 30 and end 10 put the end before the start, and tapping Download must flag the
        // name field.
        input.fileListView.findViewById<EditText>(R.id.regionStartTime).setText("30")
        input.fileListView.findViewById<EditText>(R.id.regionEndTime).setText("10")
        val label = app.getString(R.string.btn_download)
        assertTrue(StartUp.tap(StartUp.showingDialogs(label).last().window!!.decorView, label))
        shadowOf(Looper.getMainLooper()).idle()

        val name = input.fileListView.findViewById<EditText>(R.id.etName)
        assertEquals(app.getString(R.string.error_invalid_time), name.error?.toString())
    }

    @Test
    fun aRegionEndingAtTheFullLengthIsValidAndAnEndBeforeTheStartIsFlaggedOnTheEndField() {
        val input = share("https://www.twitch.tv/videos/1234567")
        pageScript("""[{"url": "{base}/twitch-hls/v123/master.m3u8", "isLiveStream": true}]""")
        files(input)
        val start = input.fileListView.findViewById<EditText>(R.id.regionStartTime)
        val end = input.fileListView.findViewById<EditText>(R.id.regionEndTime)
        // Typed digits take colons: 60:00 to 62:03, the video's whole length (1h2m3s).
        start.setText("6000")
        end.setText("6203")
        // The check runs when the end field loses focus, so the test calls its focus listener
        // directly.
        end.onFocusChangeListener.onFocusChange(end, false)
        // An end equal to the full length must pass, so neither field has an error.
        assertEquals(listOf(null, null), listOf(start.error, end.error))

        // 1000 reads as 10:00, before the 60:00 start, so only the end field is flagged.
        end.setText("1000")
        end.onFocusChangeListener.onFocusChange(end, false)
        assertEquals(listOf(null, app.getString(R.string.error_invalid_time)), listOf(start.error, end.error?.toString()))
    }

    @Test
    fun pinterestShortLinkListsThePin() {
        val input = share(sites.url + "pin.it/xYz")
        val page = pageScript("""[{"url": "{base}/cdn/garden.jpg", "title": "Garden.jpg"}]""")

        // The loaded page must be the pin's full path, which shows the short link was followed.
        assertEquals(sites.url + "pinterest/pin/4455/", page)
        // The title Garden.jpg is listed with its dot turned into a space.
        assertEquals("Garden jpg", files(input).single().name)
    }

    @Test
    fun aLinkCopiedInsideTextIsFetchedAsASharedOneIs() {
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("", "Watch this https://www.instagram.com/p/CzTrip01/ so good"))
        // Launched without a shared intent, so the link must come from the clipboard, with the
        // surrounding words dropped.
        activity = StartUp.launch(app, MainActivity::class.java)
        val input = activity.downloadListFragment()!!.inputController!!.inputView!!

        assertEquals("https://www.instagram.com/p/CzTrip01/", input.etDownloadURL.text.toString())
        assertEquals(3, files(input).size)
        assertTrue(sites.requests.contains("GET /instagram/p/CzTrip01?__a=1"))
    }

    @Test
    fun linksTheAppCannotTakeGetItsMessages() {
        // Each link is paired with the message it must bring up: a YouTube video, a site no chain
        // takes, and a Twitch id other than the one the other tests use.
        val texts = listOf(
            "https://www.youtube.com/watch?v=dQw4w9WgXcQ" to R.string.error_unsupported_youtube_video,
            "https://example.org/video/1" to R.string.error_unsupported_url,
            "https://www.twitch.tv/videos/999" to R.string.error_media_not_found,
        )
        for ((link, message) in texts) {
            val input = share(link)
            files(input)
            // The link is the assert message, so a failure names the case that broke; no file may
            // be listed.
            assertEquals(link, app.getString(message), input.tvErrorMessage.text.toString())
            assertEquals(0, input.fileCount)
        }
    }
}
