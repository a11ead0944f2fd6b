package com.code.app.view.download

import adview.AdItemProvider
import androidx.room.e0_2
import androidx.room.f0_2
import callback.FragmentCallback
import com.code.app.utils.FileUtils
import com.code.app.view.main.MainActivity
import instadownload.advanceddownloader.com.R
import java.io.File
import rx.Disposables

class DownloadListBindFunction(
    private val receiver: DownloadListFragment
) : () -> Unit {

    override fun invoke() {
        // Only bind while the fragment is still attached
        if (!receiver.o && !receiver.C && receiver.activity != null) {
            receiver.adapter?.apply {
                layoutTypeAdapter = DownloadLayoutTypeAdapter()
                adItemProvider = AdItemProvider(receiver.adManager.get())
                setLoadMoreEnabled(true)
                loadMoreListener = FragmentCallback(receiver, 3)
                itemClickListener = e0_2(receiver, 2)
                itemActionListener = f0_2(receiver, 4)
            }

            // Observers and controller callbacks are set up before reload, so the first page
            // result has somewhere to go.
            receiver.viewModel.reset.d(receiver, DownloadListObserver(receiver))
            receiver.viewModel.setup(
                receiver.onStatusChanged,
                receiver.onSummaryChanged,
                receiver.onItemUpdated
            )
            receiver.viewModel.reload()

            // State is checked again before the filesystem work and the free-space polling start.
            if (!receiver.o && !receiver.C && receiver.activity != null) {
                receiver.checkFreeSpace()

                receiver.updateFilterIcon()
                receiver.updateSortIcon()

                // Any earlier free-space subscription is disposed so polling never runs twice.
                receiver.freeSpaceSubscription?.let { Disposables.dispose(it) }
                // The default folder path is used when no location is stored.
                val downloader = receiver.viewModel.preferences.getString(
                    receiver.getString(R.string.pref_key_download_location),
                    FileUtils.getDownloadFolder().absolutePath
                )!!
                val downloaderDir = File(downloader)
                if (downloaderDir.exists()) {
                    receiver.startFreeSpacePolling()
                } else {
                    // A missing download folder is created before polling starts. A permission
                    // error and any other failure each show their own message, and polling does
                    // not start.
                    try {
                        downloaderDir.mkdirs()
                        receiver.startFreeSpacePolling()
                    } catch (e: SecurityException) {
                        receiver.viewModel.message.k(
                            receiver.getString(R.string.error_download_location_unwritable)
                        )
                    } catch (e: Exception) {
                        receiver.viewModel.message.k(
                            receiver.getString(R.string.error_download_location_error)
                        )
                    }
                }
            }

            (receiver.activity as? MainActivity)?.apply {
                // The activity's intent is processed only after the list has been bound.
                if (!handleIntent(intent)) {
                    onIntentNotHandled()
                }
            }
        }
    }
}
