package com.code.app.view.download

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.code.app.downloader.model.DownloadStatus
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.ContentSelector
import instadownload.advanceddownloader.com.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

/**
 * On the running app: a completed row's popup menu renames the file through the engine (on
 * disk and in the row), copies its link, shares and opens the file with another app, scans it
 * into the gallery again and opens the info sheet; the row's download button downloads it again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWallpaperManager::class])
class DownloadRowActionsTest {

    private val screen = ListScreen()

    @Before
    fun setUp() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        // FileProvider keeps its roots for the life of the process, while Robolectric gives each
        // test new storage folders: forget the roots an earlier test's provider read.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun stop() = screen.stop()

    @Test
    fun popupRenamesCopiesSharesAndShowsInfo() {
        screen.start()
        // The site's selector from the app config names the Instagram app to repost to.
        AppConfigRepository.currentConfig.ins = ContentSelector().apply {
            repostIntent = "intent:#Intent;action=android.intent.action.SEND;package=com.instagram.android;end"
        }
        screen.add("sunset.jpg" to "https://www.instagram.com/p/abc/", caption = "Evening at the lake #sunset #lake")
        assertTrue(screen.waitFor { screen.status("sunset.jpg") == DownloadStatus.COMPLETED })
        val app = screen.app
        val old = File(screen.items.single().update.downloadFile)
        assertTrue(old.exists())

        // A completed image offers the file actions.
        screen.row("sunset.jpg").findViewById<View>(R.id.ibInfo).performClick()
        screen.idle()
        val titles = screen.popupItems().filter { it.isVisible }.map { it.title.toString() }
        for (item in listOf(R.string.menu_info, R.string.menu_open_with, R.string.menu_share, R.string.menu_rename, R.string.menu_set_wallpaper, R.string.menu_resync_gallery, R.string.menu_copy_url, R.string.menu_repost, R.string.menu_copy_caption, R.string.menu_copy_meta)) {
            assertTrue(titles.toString(), titles.contains(app.getString(item)))
        }

        // Info: the sheet shows the file and its link, with open and rename.
        screen.popup("sunset.jpg", app.getString(R.string.menu_info))
        screen.settle()
        val info = screen.dialogTexts()
        assertTrue(info.toString(), info.contains(app.getString(R.string.label_file) + ": " + old.absolutePath))
        assertTrue(info.contains(app.getString(R.string.label_url) + ": https://www.instagram.com/p/abc/"))
        assertTrue(info.contains(app.getString(R.string.btn_rename_file)))

        // Copy link: the original post's link goes to the clipboard.
        screen.popup("sunset.jpg", app.getString(R.string.menu_copy_url))
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("https://www.instagram.com/p/abc/", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.message_download_url_copied), ShadowToast.getTextOfLatestToast())

        // Copy caption and hashtags: from the post's caption.
        screen.popup("sunset.jpg", app.getString(R.string.menu_copy_caption))
        assertEquals("Evening at the lake #sunset #lake", clipboard.primaryClip!!.getItemAt(0).text.toString())
        screen.popup("sunset.jpg", app.getString(R.string.menu_copy_meta))
        assertEquals("#sunset #lake", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.message_meta_copied), ShadowToast.getTextOfLatestToast())

        // Repost: the file goes to the site's own app.
        val instagram = ComponentName("com.instagram.android", "com.instagram.share.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(instagram)
        shadowOf(app.packageManager).addIntentFilterForActivity(instagram, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        shadowOf(app.packageManager).addIntentFilterForActivity(instagram, IntentFilter(Intent.ACTION_SEND).apply { addDataType("image/*"); addCategory(Intent.CATEGORY_DEFAULT) })
        screen.popup("sunset.jpg", app.getString(R.string.menu_repost))
        val reposted = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, reposted.action)
        assertEquals("com.instagram.android", reposted.component!!.packageName)
        assertTrue(reposted.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("sunset.jpg"))

        // Share and open with: another app that takes content uris gets the file as the app's
        // FileProvider uri, which it can read (a file:// uri may not leave the app).
        val other = ComponentName("com.example.other", "com.example.other.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(other)
        for (action in listOf(Intent.ACTION_SEND, Intent.ACTION_VIEW)) {
            shadowOf(app.packageManager).addIntentFilterForActivity(other, IntentFilter(action).apply { addDataScheme("content"); addCategory(Intent.CATEGORY_DEFAULT) })
        }
        screen.popup("sunset.jpg", app.getString(R.string.menu_share))
        val sent = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        val shared = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("instadownload.advanceddownloader.com.fileprovider", shared.authority)
        assertArrayEquals(old.readBytes(), app.contentResolver.openInputStream(shared)!!.use { it.readBytes() })
        screen.popup("sunset.jpg", app.getString(R.string.menu_open_with))
        val viewed = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewed.action)
        assertEquals(shared, viewed.data)

        // Show in gallery again: the file is handed to the media scanner.
        screen.popup("sunset.jpg", app.getString(R.string.menu_resync_gallery))
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().toString(), ShadowMediaScannerConnection.getSavedPaths().any { it.endsWith("sunset.jpg") })

        // Set as wallpaper: a loading dialog, then the image is the wallpaper.
        screen.popup("sunset.jpg", app.getString(R.string.menu_set_wallpaper))
        assertTrue(screen.waitFor { screen.fragment.viewModel.message.value == app.getString(R.string.message_wallpaper_set_succeeded) })
        assertArrayEquals(old.readBytes(), HostWallpaperManager.image)
        assertTrue(screen.dialogTexts().isEmpty())

        // Rename: the dialog keeps the extension; the engine renames the file and the row follows.
        screen.popup("sunset.jpg", app.getString(R.string.menu_rename))
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val input = findEdit(dialog.window!!.decorView)
        assertEquals("sunset", input.text.toString())
        input.setText("evening sky")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        screen.settle()
        val renamed = File(old.parentFile, "evening sky.jpg")
        assertTrue(renamed.exists())
        assertFalse(old.exists())
        assertEquals(renamed.absolutePath, screen.items.single().update.downloadFile)
        assertTrue(screen.texts(screen.row("evening sky.jpg")).contains("evening sky.jpg"))

        // The row's download button on a completed row: download again, replacing the file.
        val id = screen.items.single().update.downloadId
        screen.row("evening sky.jpg").findViewById<View>(R.id.ibDownload).performClick()
        screen.tapInDialog(app.getString(R.string.btn_redownload_delete_old))
        assertTrue(screen.waitFor { screen.items.size == 1 && screen.items[0].update.downloadId != id && screen.items[0].update.status == DownloadStatus.COMPLETED })
        assertNotEquals(id, screen.items.single().update.downloadId)
    }

    private fun findEdit(view: View): android.widget.EditText {
        if (view is android.widget.EditText) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) {
            try {
                return findEdit(view.getChildAt(i))
            } catch (e: NoSuchElementException) {
            }
        }
        throw NoSuchElementException()
    }
}
