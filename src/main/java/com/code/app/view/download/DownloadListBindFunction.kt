/*
 * Wires a download list fragment to its view model once it is attached. It configures the
 * adapter's layout, selection, load-more and click handlers, subscribes to list resets and
 * registers the view model's update callbacks, then asks for a delayed reload. After a second
 * attachment check, it refreshes the free-space state and toolbar icons. It makes sure the chosen
 * download folder exists before polling its free space, and reports a message if the folder cannot
 * be created. Finally, a MainActivity host gets the chance to handle its intent.
 */
package com.code.app.view.download

import app.ads4.AdController
import androidx.room.f0_2
import com.code.app.utils.FileUtils
import com.code.app.view.main.MainActivity
import instadownload.advanceddownloader.com.R
import java.io.File

class DownloadListBindFunction(
    private val receiver: DownloadListFragment
) : () -> Unit {

    override fun invoke() {
        // Only bind while the fragment is still attached
        if (!receiver.isRemoving && !receiver.isDetached && receiver.activity != null) {
            receiver.adapter?.apply {
                layoutTypeAdapter = DownloadLayoutTypeAdapter()
                selectionManager = AdController(receiver.adManager.get())
                setLoadMoreEnabled(true)
                // Load-more asks the view model for the next page; fetch signals the end instead
                // once every known item is held.
                loadMoreListener = { receiver.viewModel.fetch() }
                itemClickListener = DownloadRowClickListener(receiver)
                itemActionListener = f0_2(receiver, 4)
            }

            receiver.viewModel.reset.observe(receiver, DownloadListObserver(receiver))
            // setup installs the controller's listeners and connects it, so results from the
            // reload scheduled next have somewhere to go.
            receiver.viewModel.setup(
                receiver.onStatusChanged,
                receiver.onSummaryChanged,
                receiver.onItemUpdated
            )
            receiver.viewModel.reload()

            if (!receiver.isRemoving && !receiver.isDetached && receiver.activity != null) {
                receiver.checkFreeSpace()

                receiver.updateFilterIcon()
                receiver.updateSortIcon()

                // Any earlier free-space subscription is disposed before polling is restarted, so
                // a repeated bind does not leave the old one running.
                receiver.freeSpaceSubscription?.let { it.dispose() }
                // getString returns the app's default download folder when no location is stored;
                // the !! relies on that fallback.
                val downloader = receiver.viewModel.preferences.getString(
                    receiver.getString(R.string.pref_key_download_location),
                    FileUtils.getDownloadFolder().absolutePath
                )!!
                val downloaderDir = File(downloader)
                if (downloaderDir.exists()) {
                    receiver.startFreeSpacePolling()
                } else {
                    try {
                        // check throws IllegalStateException when mkdirs returns false, which
                        // lands in the generic catch below and shows the general location error.
                        check(downloaderDir.mkdirs())
                        receiver.startFreeSpacePolling()
                    } catch (e: SecurityException) {
                        receiver.viewModel.message.setValue(
                            receiver.getString(R.string.error_download_location_unwritable)
                        )
                    } catch (e: Exception) {
                        receiver.viewModel.message.setValue(
                            receiver.getString(R.string.error_download_location_error)
                        )
                    }
                }
            }

            (receiver.activity as? MainActivity)?.apply {
                // onIntentNotHandled runs only when handleIntent returns false.
                if (!handleIntent(intent)) {
                    onIntentNotHandled()
                }
            }
        }
    }
}
