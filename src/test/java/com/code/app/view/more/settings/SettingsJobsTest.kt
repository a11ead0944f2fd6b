/*
 * Drives the real settings screen and what its changes reach, with the main looper paused, so
 * posted work runs only when a test advances the clock. Each test first calls AppHost.prepare,
 * then builds activities through Robolectric controllers and idles in 100 ms steps. Where a result
 * lands later than one idle, as engine config updates or stored preferences, the test polls with
 * waitFor. The folder test chains the most steps: the list's toolbar starts settings, the location
 * preference opens the tree picker, the picked tree is stored as a path and reaches the engine,
 * and a download served from a local HTTP server must land under that path.
 */
package com.code.app.view.more.settings

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.downloader.client.DownloadClient
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.manager.TotalDownloadManager
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.main.MainActivity
import com.sun.net.httpserver.HttpServer
import commands.AddDownload
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import start.AppHost
import start.ExternalStorageDocuments
import start.StartUp
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executors

/**
 * In the running app: the settings screen opens from the list's and the More tab's toolbars,
 * and its changes take effect: the concurrent-download count and a folder picked through SAF reach
 * the download engine's config (new downloads go to that folder) and the list's folder line, an
 * empty hostname is refused with the app's message, and a chosen language (English or Español) is
 * stored and the screens show it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SettingsJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the default preferences again and sees what the settings
     * screen wrote.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Advances the paused main looper's clock by 100 ms, running everything posted up to then,
     * including short delayed posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Polls the condition through StartUp.runUntil up to its 30_000 limit; used where the engine
     * or the preferences catch up later than a single idle.
     */
    private fun waitFor(done: () -> Boolean) = StartUp.runUntil(30_000, done)

    private fun openSettings(): SettingsActivity.SettingsFragment {
        // Must run before the activity is built, since the settings screen starts from the
        // prepared app.
        AppHost.prepare(app)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        // The cast throws if any other fragment sits in R.id.settings, so a layout change shows up
        // here first.
        return activity.supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment
    }

    /**
     * Throws if the download service has no live instance; the cast fails if its manager is
     * anything but TotalDownloadManager.
     */
    private fun engine() = DownloadService.instance!!.manager as TotalDownloadManager

    @Test
    fun opensFromTheListAndTheMoreTabToolbars() {
        AppHost.prepare(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        idle()
        // Runs the menu item's handler as a tap would; Robolectric records the started intent
        // instead of launching anything.
        main.downloadListFragment()!!.binding.toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.moreTabFragment()!!.binding.toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)

        // Built from the captured intent, so the screen sees whatever the More tab put into it.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        idle()
        assertEquals("Settings", settings.title.toString())
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment
        assertNotNull(fragment.findPreference<Preference>(app.getString(R.string.pref_key_download_location)))
    }

    @Test
    fun concurrentDownloadsReachTheDownloadConfig() {
        val fragment = openSettings()
        val threads = fragment.findPreference<ListPreference>(app.getString(R.string.pref_key_download_threads))!!
        // What a pick in the list dialog does.
        if (threads.callChangeListener("5")) threads.value = "5"
        // The summary follows the stored value as soon as it is set.
        assertEquals("5", threads.summary.toString())
        // The engine takes the new count later than the preference write, so the test polls before
        // asserting.
        waitFor { engine().config.maxConcurrentDownloads == 5 }
        assertEquals(5, engine().config.maxConcurrentDownloads)
    }

    @Test
    fun anEmptyHostnameIsRefusedWithTheAppsMessage() {
        val fragment = openSettings()
        val key = app.getString(R.string.pref_key_download_whitelist_hostnames)
        fragment.findPreference<Preference>(key)!!.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Only spaces, so the field holds no usable hostname.
        dialog.findViewById<EditText>(R.id.etInput)!!.setText("   ")
        dialog.findViewById<View>(R.id.ibAdd)!!.performClick()
        idle()
        // The error is looked for among all texts in the activity's window, and the key must stay
        // unset.
        assertTrue(StartUp.textsOf(fragment.requireActivity().window.decorView).contains(app.getString(R.string.error_hostname_empty)))
        assertNull(prefs.getString(key, null))
    }

    @Test
    fun aFolderPickedThroughSafIsStoredAndNewDownloadsGoThere() {
        // Android's external storage documents provider (the system's side of the tree picker).
        ExternalStorageDocuments.install(app)
        // Matches the "primary:Media" document id picked below, so the stored path can be compared
        // with this File.
        val folder = File(Environment.getExternalStorageDirectory(), "Media").apply { mkdirs() }
        // Settings opens from the download list, whose folder line asks for a folder.
        AppHost.prepare(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        idle()
        val folderLine = main.get().downloadListFragment()!!.binding.downloadLocationView
        // Before any pick, the folder line prompts for a folder instead of showing a path.
        assertEquals(app.getString(R.string.message_select_download_folder), folderLine.text.toString())
        main.get().downloadListFragment()!!.binding.toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        // Stopping the list lets main.restart().resume() later run its restart and resume steps,
        // where the folder line is expected to refresh.
        main.pause().stop()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment
        val location = fragment.findPreference<Preference>(app.getString(R.string.pref_key_download_location))!!
        location.performClick()
        idle()
        // The app explains the request, then opens the tree picker.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Captures the intent together with its request code, which receiveResult needs to route
        // the answer back to the screen.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // The user picks the "Media" folder of the device's storage.
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Media")
        // The answer carries the tree URI and the read, write and persistable grant flags the
        // system picker gives.
        shadowOf(activity).receiveResult(
            picker.intent, Activity.RESULT_OK,
            Intent().setData(tree).addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            )
        )
        val key = app.getString(R.string.pref_key_download_location)
        // The preference is written after the result is handled, so wait until the key holds a
        // value.
        waitFor { prefs.getString(key, null) != null }
        // Stored as the folder's absolute path, not as the tree URI.
        assertEquals(folder.absolutePath, prefs.getString(key, null))
        assertEquals(folder.absolutePath, location.summary.toString())
        waitFor { engine().config.downloadLocation == folder.absolutePath }
        assertEquals(folder.absolutePath, engine().config.downloadLocation)
        // Back on the list, its folder line shows the folder.
        main.restart().resume()
        idle()
        assertEquals(folder.absolutePath, folderLine.text.toString())

        // A new download without a file of its own lands in the app's folder inside it.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/clip.mp4") { ex ->
            ex.sendResponseHeaders(200, 64)
            ex.responseBody.use { it.write(ByteArray(64)) }
        }
        // A cached pool lets the server answer while the test thread is busy polling.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        // The finally block stops the server even when an assertion fails.
        try {
            val updates = ArrayList<DownloadUpdate>()
            val client = DownloadClient(app)
            // Keeps every update, so the last one can be read once a terminal status appears.
            client.setUpdateObserver { update, _ -> updates.add(update) }
            client.connect()
            client.execute(AddDownload(DownloadData().apply {
                dataUid = "saf-1"
                title = "clip.mp4"
                downloadUrl = "http://127.0.0.1:${server.address.port}/clip.mp4"
            }))
            // Stops waiting at either COMPLETED or ERROR, so a failed download is reported by the
            // assertion below instead of by a timeout.
            waitFor { updates.any { it.status == DownloadStatus.COMPLETED || it.status == DownloadStatus.ERROR } }
            val done = updates.last()
            assertEquals(DownloadStatus.COMPLETED, done.status)
            // The title gives the file name, and the app's name is a subfolder of the picked
            // folder, as in Media/<app name>/clip.mp4 on external storage.
            assertEquals(File(File(folder, app.getString(R.string.app_name)), "clip.mp4").absolutePath, done.downloadFile)
            assertTrue(File(done.downloadFile).exists())
            client.destroy()
        } finally {
            // stop(0) closes at once, without waiting for open exchanges.
            server.stop(0)
        }
    }

    @Test
    fun aChosenLanguageIsStoredAndTheScreensShowIt() {
        AppHost.prepare(app)
        // The controller is kept because a language change recreates the activity, and get() then
        // returns the new instance.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        idle()
        // Looked up again on each call, since the preference of a recreated screen lives in a new
        // fragment.
        fun language() = (controller.get().supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment)
            .findPreference<ListPreference>(app.getString(R.string.pref_key_default_language))!!
        // What a pick in the list dialog does; the screen is recreated in the new language.
        fun choose(tag: String): List<String> {
            val before = controller.get()
            if (language().callChangeListener(tag)) language().value = tag
            idle()
            // A different instance proves the screen was recreated.
            assertNotSame(before, controller.get())
            assertEquals(tag, prefs.getString(app.getString(R.string.pref_key_default_language), null))
            return StartUp.textsOf(controller.get().window.decorView)
        }
        // Only the languages whose strings the app ships are offered.
        assertEquals(listOf("English", "Español"), language().entries.map { it.toString() })

        assertTrue(choose("es").containsAll(listOf("Ajustes", "Carpeta de descargas", "Descargas simultáneas")))
        // Built after the Spanish pick, so its tab titles show whether the language reaches other
        // screens.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        idle()
        val tabs = main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Descargas", "Más"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })

        // Switching back to "en-US" must restore the English titles, which checks that the choice
        // does not stick.
        assertTrue(choose("en-US").containsAll(listOf("Settings", "Download folder", "Concurrent downloads")))
    }
}
