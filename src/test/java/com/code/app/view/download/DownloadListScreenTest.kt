package com.code.app.view.download

import android.view.View
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.more.settings.SettingsActivity
import instadownload.advanceddownloader.com.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * On the running app: the download list tab of MainActivity shows what the download
 * engine holds, its toolbar menu sorts, filters, selects and acts on all rows, and its "how to
 * use" item shows the steps.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadListScreenTest {

    private val screen = ListScreen()

    @After
    fun stop() = screen.stop()

    @Test
    fun listShowsTheDownloadsInTheirStatesAndSortFilterAndDeleteWork() {
        screen.start()
        // A file named without extension is asked of the server first: not found there, it never
        // gets a row and the list says that it failed.
        screen.add("alpha-big.mp4" to null, "slow.mp4" to null, "broken.mp3" to null, "missing" to null)
        screen.settle()
        screen.add("bravo.jpg" to null)
        assertTrue(screen.rows().toString(), screen.waitFor {
            screen.status("bravo.jpg") == DownloadStatus.COMPLETED && screen.status("alpha-big.mp4") == DownloadStatus.COMPLETED &&
                screen.status("slow.mp4") == DownloadStatus.DOWNLOADING && screen.status("broken.mp3") == DownloadStatus.ERROR
        })
        // The running one is paused with its row button.
        screen.row("slow.mp4").findViewById<View>(R.id.ibDownload).performClick()
        assertTrue(screen.waitFor { screen.status("slow.mp4") == DownloadStatus.PAUSED })
        val app = screen.app
        assertTrue(ShadowToast.showedToast(app.getString(R.string.title_download_fail) + ": missing"))
        assertTrue(screen.texts(screen.row("slow.mp4")).contains(app.getString(R.string.message_paused)))
        assertTrue(screen.texts(screen.row("broken.mp3")).contains(app.getString(R.string.message_failed)))
        assertTrue(screen.texts(screen.row("bravo.jpg")).contains("100%"))

        // Sort by date added: bravo.jpg was added last.
        for ((order, bravoFirst) in listOf(R.string.title_order_asc to false, R.string.title_order_desc to true)) {
            screen.menu(R.id.action_sort)
            screen.tapInDialog(app.getString(R.string.title_sort_by_added))
            screen.tapInDialog(app.getString(order))
            screen.settle()
            val rows = screen.rows()
            assertEquals(rows.toString(), bravoFirst, rows.indexOf("bravo.jpg:COMPLETED") < rows.indexOf("alpha-big.mp4:COMPLETED"))
        }

        // Sort by name, ascending.
        screen.menu(R.id.action_sort)
        screen.tapInDialog(app.getString(R.string.title_sort_by_name))
        screen.tapInDialog(app.getString(R.string.title_order_asc))
        screen.settle()
        assertEquals(
            listOf("broken.mp3:ERROR", "slow.mp4:PAUSED", "alpha-big.mp4:COMPLETED", "bravo.jpg:COMPLETED"),
            screen.rows()
        )
        screen.menu(R.id.action_sort)
        screen.tapInDialog(app.getString(R.string.title_order_desc))
        screen.settle()
        assertEquals(
            listOf("slow.mp4:PAUSED", "broken.mp3:ERROR", "bravo.jpg:COMPLETED", "alpha-big.mp4:COMPLETED"),
            screen.rows()
        )

        // Only the completed ones, then all again.
        screen.menu(R.id.action_filter)
        screen.tapInDialog(app.getString(R.string.title_completed_only))
        screen.settle()
        assertEquals(listOf("bravo.jpg:COMPLETED", "alpha-big.mp4:COMPLETED"), screen.rows())
        screen.menu(R.id.action_filter)
        screen.tapInDialog(app.getString(R.string.title_show_all))
        screen.settle()
        assertEquals(4, screen.rows().size)

        // A row's delete: "remove and delete file" drops the row and its file.
        val file = File(screen.items.first { it.update.downloadFile.endsWith("bravo.jpg") }.update.downloadFile)
        assertTrue(file.exists())
        screen.row("bravo.jpg").findViewById<View>(R.id.ibDelete).performClick()
        screen.tapInDialog(app.getString(R.string.btn_remove_delete_file))
        screen.settle()
        assertEquals(listOf("slow.mp4:PAUSED", "broken.mp3:ERROR", "alpha-big.mp4:COMPLETED"), screen.rows())
        assertFalse(file.exists())

        // Delete all: every row goes, with its file.
        val files = screen.items.map { File(it.update.downloadFile) }
        screen.menu(R.id.action_delete_all)
        screen.tapInDialog(app.getString(R.string.btn_delete_all))
        assertTrue(screen.waitFor { screen.rows().isEmpty() })
        assertTrue(screen.waitFor { files.none { it.exists() } })
    }

    @Test
    fun toolbarMenuActsOnAllRowsAndOpensItsPages() {
        screen.start()
        screen.add("one.jpg" to null, "slow.mp4" to null)
        assertTrue(screen.waitFor { screen.status("one.jpg") == DownloadStatus.COMPLETED && screen.status("slow.mp4") == DownloadStatus.DOWNLOADING })
        val app = screen.app

        screen.menu(R.id.action_pause_all)
        assertTrue(screen.waitFor { screen.status("slow.mp4") == DownloadStatus.PAUSED })
        screen.menu(R.id.action_resume_all)
        assertTrue(screen.waitFor { screen.status("slow.mp4") == DownloadStatus.DOWNLOADING })
        screen.menu(R.id.action_pause_all)
        assertTrue(screen.waitFor { screen.status("slow.mp4") == DownloadStatus.PAUSED })
        // Retry all retries failed ones only: the others keep their state.
        screen.menu(R.id.action_retry_all)
        screen.settle()
        assertEquals(listOf(DownloadStatus.COMPLETED, DownloadStatus.PAUSED), listOf(screen.status("one.jpg"), screen.status("slow.mp4")))

        // Selection mode: a tapped row is picked, and the mode's remove drops it from the list.
        screen.menu(R.id.action_batch_select)
        assertNotNull(screen.fragment.mActionMode)
        screen.row("slow.mp4").performClick()
        assertEquals(app.getString(R.string.title_selected_count, 1), screen.fragment.mActionMode!!.title)
        screen.fragment.mActionMode!!.menu.performIdentifierAction(R.id.action_remove_all, 0)
        screen.settle()
        assertEquals(listOf("one.jpg:COMPLETED"), screen.rows())

        // New download opens the link dialog; settings, the reward profile and the target app open
        // their pages (no Instagram app is installed here).
        screen.menu(R.id.action_new_download)
        assertTrue(screen.dialogTexts().contains(app.getString(R.string.btn_download)))
        screen.menu(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(screen.activity).nextStartedActivity.component!!.className)
        screen.menu(R.id.action_reward_profile)
        screen.idle()
        assertTrue(screen.activity.supportFragmentManager.fragments.any { it is RewardProfileFragment })
        screen.menu(R.id.action_open_target_app)
        assertEquals(app.getString(R.string.error_no_app_handle), ShadowToast.getTextOfLatestToast())

        // Remove all empties the list (the files stay) and the empty message shows.
        val file = File(screen.items.single().update.downloadFile)
        screen.menu(R.id.action_remove_all)
        screen.tapInDialog(app.getString(R.string.btn_remove_all))
        screen.settle()
        assertEquals(emptyList<String>(), screen.rows())
        assertTrue(file.exists())
        assertEquals(View.VISIBLE, screen.fragment.binding.emptyLayout.root.visibility)
    }

    @Test
    fun howToUseShowsTheSteps() {
        screen.start()
        screen.menu(R.id.action_usage)
        screen.settle()
        val app = screen.app
        val texts = screen.dialogTexts()
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.title_how_to_use)))
        for (step in listOf(R.string.message_usage_step_1, R.string.message_usage_step_2, R.string.message_usage_step_3, R.string.message_usage_step_4)) {
            assertTrue(texts.contains(app.getString(step)))
        }
        screen.tapInDialog(app.getString(R.string.btn_got_it))
        assertTrue(screen.waitFor { screen.dialogTexts().isEmpty() })
    }
}
