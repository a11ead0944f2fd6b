/*
 * Holds a paged, sorted and filtered list of downloads for a list screen and relays download
 * controller events to it. Reloads are debounced through a main-thread handler, and pages are
 * requested from the controller by index. The controller's fetch listener merges each page into
 * originalList and publishes it through reset or data. totalDownload and summary track what the
 * controller reports, and the sort and filter fields go into every page request. setup must run
 * before any results can arrive, because it installs all listeners and only then connects.
 */
package com.code.app.view.download

import app.callbacks.TaskDispatcher
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.code.app.downloader.manager.DownloadController
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.code.app.view.download.interactor.SetWallpaperInteractor
import com.code.app.view.download.interactor.WallpaperInteractor
import dagger.Lazy
import instadownload.advanceddownloader.com.R
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.list.ListViewModel
import timber.log.Timber
import paging.DownloadPageRequest
import app.ui.GiftBoxDialog

class DownloadListViewModel: ListViewModel<List<DownloadItem>>() {
    companion object {
        /**
         * Items per page; fetch divides the held count by this to get the next page index.
         */
        const val PAGE_SIZE = 20
    }

    @Inject
    lateinit var downloader: DownloadController

    @Inject
    lateinit var mediaInteractor: Lazy<WallpaperInteractor>

    @Inject
    lateinit var context: Lazy<Context>

    @Inject
    lateinit var preferences: SharedPreferences

    private val handler = Handler(Looper.getMainLooper())

    private val reloadDownloadsRunnable = TaskDispatcher(this, 5)

    var originalList: List<DownloadItem> = ArrayList()
    /**
     * Starts at 1 so that fetch on an empty list (0 < 1) still requests a page; each fetch result
     * replaces it with the reported total.
     */
    var totalDownload: Int = 1
        private set
    var summary = DownloadSummary(0)
        private set

    /*
    * Default sorting and filtering of the download list
    * */
    private var sortOrder: SortOrder = SortOrder.CREATED_DESC
    /**
     * Sent unchanged, together with sortOrder, in each page request.
     */
    var filterByStatus: DownloadStatus = DownloadStatus.UNKNOWN
    var filterByFileType = -1
    var sortBy: SortField = SortField.MODIFIED
    var orderBy: SortDirection = SortDirection.DESC

    /**
     * Always asks for page 0, so the result replaces the list; loading is cleared by the fetch
     * listener or when the controller reports it is inactive.
     */
    internal fun requestReloadDownloads() {
        loading.setValue(true)
        downloader.execute(DownloadPageRequest(0, sortOrder, filterByStatus, filterByFileType))
    }

    fun filterDownloads() {
        // Maps the field and direction pair to a controller order, e.g. SIZE with ASC gives
        // SIZE_ASC; MODIFIED with DESC and any unmatched pair fall back to CREATED_DESC.
        val sortOrder = when {
            sortBy == SortField.NAME && orderBy == SortDirection.ASC -> SortOrder.TITLE_ASC
            sortBy == SortField.NAME && orderBy == SortDirection.DESC -> SortOrder.TITLE_DESC
            sortBy == SortField.SIZE && orderBy == SortDirection.ASC -> SortOrder.SIZE_ASC
            sortBy == SortField.SIZE && orderBy == SortDirection.DESC -> SortOrder.SIZE_DESC
            sortBy == SortField.MODIFIED && orderBy == SortDirection.ASC -> SortOrder.CREATED_ASC
            else -> SortOrder.CREATED_DESC
        }
        this.sortOrder = sortOrder
        // Goes through the debounced reload, so quick successive changes collapse into one
        // request.
        reload()
    }

    override fun onCleared() {
        super.onCleared()
        // The pending reload is removed before the controller is destroyed, so a delayed run
        // cannot reach a released controller.
        handler.removeCallbacks(reloadDownloadsRunnable)
        downloader.destroy()
        mediaInteractor.get().destroy()
    }

    override fun reload() {
        // Each call cancels the pending run and reschedules it 300 ms out, so three calls within
        // 300 ms lead to a single run.
        handler.removeCallbacks(reloadDownloadsRunnable)
        handler.postDelayed(reloadDownloadsRunnable, 300)
    }

    override fun fetch() {
        if (originalList.size < totalDownload) {
            // Integer division of the held count, e.g. 40 items with PAGE_SIZE 20 gives page 2.
            val pageNumber = originalList.size / PAGE_SIZE
            downloader.execute(DownloadPageRequest(pageNumber, sortOrder, filterByStatus, filterByFileType))
        } else {
            // Last page
            loadMoreCompleted.postValue(true)
            loadMoreEnd.postValue(true)
        }
    }

    fun resyncToGallery(filePath: String, callback: () -> Unit) {
        // The callback is relaunched in viewModelScope, which runs on the main thread, rather than
        // being called directly from the scanner's completion.
        MediaScannerConnection.scanFile(context.get(), arrayOf(filePath), null) { path, uri ->
            Timber.d("Media Scanner scanned $path, $uri")
            viewModelScope.launch {
                callback()
            }
        }
    }

    fun setWallpaper(file: Uri) {
        mediaInteractor.get().execute(SetWallpaperInteractor(file)) { _, error: Throwable? ->
            // Dismiss dialog
            try {
                // A failing cancel is only logged, and the shared dialog reference is cleared
                // either way.
                GiftBoxDialog.dialog?.cancel()
            } catch (e: Throwable) {
                Timber.e(e)
            }
            GiftBoxDialog.dialog = null

            if (error != null) {
                // An error shows its own message; success posts a fixed string.
                message.postValue(error.message)
                Timber.e(error)
            } else {
                message.postValue(context.get().getString(R.string.message_wallpaper_set_succeeded))
            }
        }
    }

    fun setup(
        downloadUpdate: (DownloadUpdate, Serializable?) -> Unit,
        summaryUpdate: (DownloadSummary) -> Unit,
        downloadRenamed: (DownloadUpdate?, DownloadUpdate?) -> Unit
    ) {
        // Loading is cleared whenever the controller reports itself inactive.
        downloader.setDownloadListener { isActive ->
            if (!isActive) {
                loading.setValue(false)
            }
        }
        downloader.setUpdateObserver(downloadUpdate)
        downloader.setUpdateCallback(downloadRenamed)
        downloader.setSummaryCallback { summaryResult ->
            summary = summaryResult
            summaryUpdate(summary)
        }
        downloader.setFetchListener { downloadList, page, total, summaryResult ->
            loading.setValue(false)
            totalDownload = total
            // Keeps the previous summary when a page result carries none.
            summary = summaryResult ?: summary
            viewModelScope.launch {
                // The first page replaces the list, later pages are appended
                val pageItems = downloadList.map { DownloadItem(it) }
                // Example: a 20-item page 0 becomes the whole list, and a 20-item page 1 then
                // extends it to 40.
                originalList = if (page == 0) pageItems else originalList + pageItems
                // The adapter takes a first page as a new list and a later one as rows to append.
                if (page == 0) reset.setValue(originalList) else data.setValue(pageItems)
                loadMoreCompleted.postValue(true)
                // Load-more ends once held items reach the reported total, e.g. 40 of 40.
                if (originalList.size >= total) {
                    loadMoreEnd.postValue(true)
                }
            }
        }
        // Connect last, so no result can arrive before the listeners above are set.
        downloader.connect()
    }
}
