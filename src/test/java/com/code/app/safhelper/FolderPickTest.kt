package com.code.app.safhelper

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.code.app.safhelper.utils.getSortedPersistedPermissions
import com.code.app.view.main.MainActivity
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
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
import java.time.Duration

/**
 * The folder pick as the download list starts it: its folder line asks through SAF (the app's
 * explanation, then the system's tree picker); MainActivity hands the picker's answer to the
 * storage helper, which keeps the grant and reports the folder, and the list stores and shows it.
 * A cancelled picker changes nothing.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FolderPickTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(done: () -> Boolean) = StartUp.runUntil(10_000, done)

    @Test
    fun theListsFolderLinePicksAFolderThroughSaf() {
        // Android's external storage documents provider (the system's side of the tree picker).
        ExternalStorageDocuments.install(app)
        val folder = File(Environment.getExternalStorageDirectory(), "Movies/Saved").apply { mkdirs() }
        AppHost.prepare(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        idle()
        val list = main.downloadListFragment()!!
        val key = app.getString(R.string.pref_key_download_location)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)

        fun pick(result: Int, tree: String?) {
            list.binding.downloadLocationView.performClick()
            idle()
            val rationale = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(StartUp.textsOf(rationale.window!!.decorView).contains(app.getString(R.string.title_dialog_external_file_permission)))
            rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            val picker = shadowOf(main).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
            val data = tree?.let {
                Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", it))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            shadowOf(main).receiveResult(picker.intent, result, data)
            idle()
        }

        // Cancelled: nothing is stored.
        pick(Activity.RESULT_CANCELED, null)
        assertEquals(null, prefs.getString(key, null))

        pick(Activity.RESULT_OK, "primary:Movies/Saved")
        waitFor { prefs.getString(key, null) != null }
        assertEquals(folder.absolutePath, prefs.getString(key, null))
        assertEquals(folder.absolutePath, list.binding.downloadLocationView.text.toString())
        // The grant is kept for later starts.
        assertTrue(getSortedPersistedPermissions(main.applicationContext).any { it.uri.toString().endsWith("Movies%2FSaved") && it.isWritePermission })
    }
}
