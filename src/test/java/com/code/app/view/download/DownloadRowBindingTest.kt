/*
 * Checks that a download row is built the way the list builds it: the layout-type adapter picks a
 * layout from the item's status, the inflated view is bound through data binding, and the bound
 * views show the update's fields. A downloading update must get DownloadItemContainerBinding, with
 * its title, percentage, status text and speed. A completed update must get
 * DownloadCompletedContainerBinding.
 */
package com.code.app.view.download

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.binding.DownloadCompletedContainerBinding
import app.binding.DownloadItemContainerBinding
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.binding.DefaultDataBindingComponent
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A download row of the list. The list's layout types give a running download the progress
 * row and a completed one the completed row; the data-binding mapper binds each row to its item.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadRowBindingTest {

    // Rows are inflated in the app's theme, as in MainActivity.
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Before
    fun setUp() {
        // Runs before any row is bound, so the layouts' binding adapters are looked up through
        // this default component when row() calls bind.
        DataBindingUtil.setDefaultComponent(DefaultDataBindingComponent())
    }

    /**
     * Builds one row as the list would: wraps the update in a DownloadItem, asks the same
     * layout-type adapter for the layout id, inflates it with no parent, binds it and sets the
     * item.
     */
    private fun row(update: DownloadUpdate): Pair<View, ViewDataBinding> {
        val item = DownloadItem(update)
        val layout = DownloadLayoutTypeAdapter().let { it.getLayoutId(it.getLayoutType(item)) }
        val view = LayoutInflater.from(context).inflate(layout, null)
        val binding = DataBindingUtil.bind<ViewDataBinding>(view)!!
        binding.setVariable(1, item)
        // Without this, the values set above would be applied only on a later frame, and the
        // asserts would read unfilled views.
        binding.executePendingBindings()
        return Pair(view, binding)
    }

    @Test
    fun runningAndCompletedDownloadsGetTheirRows() {
        // 512 KB of 1 MB is half, so the row must show 50%; 2048 bytes per second must read as 2
        // KB/s.
        val running = DownloadUpdate().apply {
            downloadUid = "a"
            downloadTitle = "Sunset at the beach"
            status = DownloadStatus.DOWNLOADING
            downloadedBytes = 512L * 1024
            totalSize = 1024L * 1024
            downloadProgress = 0.5f
            downloadedBytesPerSecond = 2048
        }
        val (runningView, runningBinding) = row(running)
        // The binding's class shows which layout the adapter chose for a downloading status.
        assertTrue(runningBinding is DownloadItemContainerBinding)
        assertEquals("Sunset at the beach", runningView.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("50%", runningView.findViewById<TextView>(R.id.tvPercent).text.toString())
        assertEquals(context.getString(R.string.message_downloading), runningView.findViewById<TextView>(R.id.tvDescription).text.toString())
        assertEquals("2 KB/s", runningView.findViewById<TextView>(R.id.tvSpeed).text.toString())

        val completed = DownloadUpdate().apply {
            downloadUid = "b"
            downloadTitle = "clip"
            downloadGroupTitle = "instagram post"
            status = DownloadStatus.COMPLETED
            totalSize = 1024L * 1024
            downloadedBytes = 1024L * 1024
        }
        val (completedView, completedBinding) = row(completed)
        // A completed status must switch the row to the completed layout.
        assertTrue(completedBinding is DownloadCompletedContainerBinding)
        // The file was never written, so the row says it is missing.
        assertEquals(context.getString(R.string.error_file_not_found), completedView.findViewById<TextView>(R.id.tvDownloaded).text.toString())
    }
}
