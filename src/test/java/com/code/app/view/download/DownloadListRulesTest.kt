/*
 * Runs DownloadListViewModel and the list fragment of a ListScreen against a RecordingController,
 * which stores each DownloadCommand instead of running an engine. The assertions then count and
 * read the DownloadPageRequest commands among them. Reloads wait for a debounce, so each check
 * idles the main looper first. The screen field holds the started ListScreen so the After hook can
 * stop it even when an assertion fails.
 */
package com.code.app.view.download

import android.os.Looper
import app.downloader.client.DownloadCommand
import com.code.app.downloader.manager.DownloadController
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.downloader.model.SortOrder
import instadownload.advanceddownloader.com.R
import java.io.Serializable
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paging.DownloadPageRequest

/**
 * The rules the download list rests on: which engine order each sort choice asks for, how the
 * sort and filter sheets set the list's choices, how the engine's status updates change the rows,
 * and how selection mode picks rows.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadListRulesTest {

    /** Keeps the commands the list sends to the engine. */
    private class RecordingController : DownloadController {
        /**
         * Commands are kept in the order execute received them; tests clear the list to count only
         * what follows.
         */
        val commands = ArrayList<DownloadCommand>()
        override fun connect() {}
        override fun disconnect() {}
        override fun destroy() {}
        override fun setSummaryCallback(summaryCallback: ((summary: DownloadSummary) -> Unit)?) {}
        override fun setUpdateCallback(updateCallback: (downloadUpdate: DownloadUpdate?, downloadItem: DownloadUpdate?) -> Unit) {}
        override fun setUpdateObserver(updateObserver: (downloadUpdate: DownloadUpdate, reason: Serializable?) -> Unit) {}
        override fun setDownloadListener(downloadListener: (connected: Boolean) -> Unit) {}
        /**
         * Only records: no engine runs, and every callback setter above drops its callback, so no
         * fetch, summary or status callback ever reaches the list.
         */
        override fun execute(command: DownloadCommand) { commands.add(command) }
        override fun setFetchListener(fetchListener: (page: List<DownloadUpdate>, pageIndex: Int, total: Int, summary: DownloadSummary?) -> Unit) {}
        override fun setStatusListener(statusListener: (fileInfo: FileInfo?) -> Unit) {}
        /**
         * Other command types the list sends are left out of the assertions.
         */
        fun pageRequests() = commands.filterIsInstance<DownloadPageRequest>()
    }

    /**
     * Stays null in the test that uses only the view model, so stop() does nothing there.
     */
    private var screen: ListScreen? = null

    @After
    fun stop() { screen?.stop() }

    /**
     * Idles the main looper for 400 ms, so a reload held back by the list's debounce has run
     * before requests are counted.
     */
    private fun afterDebounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    @Test
    fun eachSortChoiceAsksTheEngineForItsOrderOnceAfterTheDebounce() {
        val model = DownloadListViewModel()
        val engine = RecordingController()
        model.downloader = engine
        // Filters are set once, before the loop, so every request must carry PAUSED and file type
        // 2 unchanged.
        model.filterByStatus = DownloadStatus.PAUSED
        model.filterByFileType = 2
        // Six pairs of field and direction; MODIFIED maps to the CREATED orders, not to a
        // modified-time order.
        val expected = mapOf(
            Pair(SortField.NAME, SortDirection.ASC) to SortOrder.TITLE_ASC,
            Pair(SortField.NAME, SortDirection.DESC) to SortOrder.TITLE_DESC,
            Pair(SortField.SIZE, SortDirection.ASC) to SortOrder.SIZE_ASC,
            Pair(SortField.SIZE, SortDirection.DESC) to SortOrder.SIZE_DESC,
            Pair(SortField.MODIFIED, SortDirection.ASC) to SortOrder.CREATED_ASC,
            Pair(SortField.MODIFIED, SortDirection.DESC) to SortOrder.CREATED_DESC
        )
        for ((choice, order) in expected) {
            // Cleared each pass, so single() below sees only the request for this choice.
            engine.commands.clear()
            model.sortBy = choice.first
            model.orderBy = choice.second
            // Choices made in quick succession reload once.
            model.filterDownloads()
            // The second call comes within the debounce window; if it reloaded on its own,
            // single() would fail on two requests.
            model.filterDownloads()
            afterDebounce()
            val request = engine.pageRequests().single()
            assertEquals(order, request.sortOrder)
            // A new order always asks for page 0.
            assertEquals(0, request.page)
            assertEquals(DownloadStatus.PAUSED, request.filterByStatus)
            assertEquals(2, request.filterByFileType)
        }
    }

    @Test
    fun sortAndFilterSheetsSetTheListsChoices() {
        val screen = ListScreen().start().also { screen = it }
        val app = screen.app
        val model = screen.fragment.viewModel
        val sorts = listOf(
            R.string.title_sort_by_name to SortField.NAME,
            R.string.title_sort_file_size to SortField.SIZE,
            R.string.title_sort_by_added to SortField.MODIFIED
        )
        for ((label, field) in sorts) {
            screen.menu(R.id.action_sort)
            screen.tapInDialog(app.getString(label))
            assertEquals(field, model.sortBy)
        }
        screen.menu(R.id.action_sort)
        screen.tapInDialog(app.getString(R.string.title_order_asc))
        assertEquals(SortDirection.ASC, model.orderBy)
        val sortItem = screen.fragment.binding.toolbar.menu.findItem(R.id.action_sort)
        // The ascending choice swaps the toolbar icon, checked through the drawable's resource id.
        assertEquals(R.drawable.ic_sort_asc_24dp, shadowOf(sortItem.icon).createdFromResId)
        screen.menu(R.id.action_sort)
        screen.tapInDialog(app.getString(R.string.title_order_desc))
        assertEquals(SortDirection.DESC, model.orderBy)

        val statuses = listOf(
            R.string.title_downloading_only to DownloadStatus.DOWNLOADING,
            R.string.title_completed_only to DownloadStatus.COMPLETED,
            R.string.title_paused_only to DownloadStatus.PAUSED,
            R.string.title_queueing_only to DownloadStatus.QUEUED,
            R.string.title_fail_only to DownloadStatus.ERROR
        )
        for ((label, status) in statuses) {
            screen.menu(R.id.action_filter)
            screen.tapInDialog(app.getString(label))
            assertEquals(status, model.filterByStatus)
        }
        val types = listOf(
            R.string.title_file_type_gif to 0,
            R.string.title_file_type_image to 1,
            R.string.title_file_type_video to 2,
            R.string.title_file_type_audio to 3,
            R.string.title_file_type_file to 4
        )
        for ((label, type) in types) {
            screen.menu(R.id.action_filter)
            screen.tapInDialog(app.getString(label))
            assertEquals(type, model.filterByFileType)
        }
        val filterItem = screen.fragment.binding.toolbar.menu.findItem(R.id.action_filter)
        // With both a status and a file type set, the filter icon shows its active drawable.
        assertEquals(R.drawable.ic_filter_list_active_24dp, shadowOf(filterItem.icon).createdFromResId)
        // "Show all" of each group clears that filter only; with both cleared the icon is plain.
        screen.menu(R.id.action_filter)
        screen.tapInDialog(app.getString(R.string.title_show_all))
        assertEquals(DownloadStatus.UNKNOWN, model.filterByStatus)
        // The file type still holds 4, from the last pass of the type loop.
        assertEquals(4, model.filterByFileType)
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()!!
        // Reaches the file-type radio group through the button whose view id is
        // title_file_type_file; the group's first child serves as that group's "show all".
        val typeAll = sheet.findViewById<android.widget.RadioButton>(R.string.title_file_type_file).parent as android.widget.RadioGroup
        (typeAll.getChildAt(0) as android.widget.RadioButton).performClick()
        assertEquals(-1, model.filterByFileType)
        // File type -1 together with status UNKNOWN means no filter is active, so the icon returns
        // to the plain drawable.
        assertEquals(R.drawable.ic_filter_list_black_24dp, shadowOf(filterItem.icon).createdFromResId)
    }

    @Test
    fun statusUpdatesChangeTheRowsAndSelectionPicksThem() {
        val screen = ListScreen().start().also { screen = it }
        val fragment = screen.fragment
        val engine = RecordingController()
        // The recorder is swapped in after start, so only commands sent later are recorded.
        fragment.viewModel.downloader = engine
        fun update(uid: String, status: DownloadStatus) = DownloadUpdate().apply {
            downloadUid = uid
            downloadUrl = "https://cdn.example.com/$uid"
            downloadFile = "/sdcard/Download/$uid.mp4"
            this.status = status
        }
        // Reloads the start asked for are over.
        afterDebounce()
        // Reloads left over from start are drained by the idle above and then cleared, so later
        // counts start at zero.
        engine.commands.clear()
        val adapter = fragment.adapter!!
        // Rows are put straight into the adapter: "a" at position 0 and "b" at position 1.
        adapter.items.addAll(listOf(DownloadItem(update("a", DownloadStatus.DOWNLOADING)), DownloadItem(update("b", DownloadStatus.PAUSED))))
        adapter.notifyDataSetChanged()

        // A row's new state replaces the old one, in place.
        fragment.onStatusChanged(update("a", DownloadStatus.COMPLETED), null)
        assertEquals(DownloadStatus.COMPLETED, adapter.items[0].update.status)
        // A removed or deleted download leaves the list.
        fragment.onStatusChanged(update("b", DownloadStatus.REMOVED), null)
        // The removal is handled in the adapter itself; the empty request list below shows it
        // asked for no reload.
        assertEquals(listOf("a"), adapter.items.map { it.update.downloadUid })
        afterDebounce()
        assertTrue(engine.pageRequests().isEmpty())
        // Progress of a download the page doesn't hold, or the removal of one, changes nothing.
        fragment.onStatusChanged(update("c", DownloadStatus.DOWNLOADING), null)
        fragment.onStatusChanged(update("d", DownloadStatus.DELETED), null)
        afterDebounce()
        assertTrue(engine.pageRequests().isEmpty())
        // Any other state of a download the page doesn't hold reloads the page.
        fragment.onStatusChanged(update("e", DownloadStatus.QUEUED), null)
        // Two updates for the same unknown download within one debounce window give a single page
        // request.
        fragment.onStatusChanged(update("e", DownloadStatus.COMPLETED), null)
        afterDebounce()
        assertEquals(1, engine.pageRequests().size)

        // Selection mode: a tap picks a row, a second tap drops it again.
        adapter.items.add(DownloadItem(update("f", DownloadStatus.ERROR)))
        adapter.notifyDataSetChanged()
        fragment.startSelectionMode()
        fragment.toggleSelection(0)
        fragment.toggleSelection(1)
        // Toggling 0, then 1, then 0 again leaves only position 1, the "f" row.
        fragment.toggleSelection(0)
        assertEquals(listOf(1), fragment.selectedPositions)
        // The action mode's title carries the count of picked rows, here 1.
        assertEquals(screen.app.getString(R.string.title_selected_count, 1), fragment.mActionMode!!.title)
        // Closing the mode forgets the picks.
        fragment.mActionMode!!.finish()
        assertTrue(fragment.selectedPositions.isEmpty())
    }
}
