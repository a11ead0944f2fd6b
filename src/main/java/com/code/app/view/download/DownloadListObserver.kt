/*
 * Reacts to each new download list by first notifying the fragment. Then, while the fragment has
 * both a context and an adapter, it stops the refresh spinner and shows or hides the empty-state
 * view. It sets that view's message from the status and file-type filters and may show a one-time
 * storage-privacy notice. After that it opens any download waiting to be opened and runs a pending
 * multi-remove.
 */
package com.code.app.view.download

import android.view.View
import androidx.core.content.edit
import androidx.lifecycle.Observer
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.custom.EmptyMessageView
import com.code.domain.logic.utils.NetworkUtils
import instadownload.advanceddownloader.com.R

class DownloadListObserver : Observer<List<DownloadItem>> {
    val fragment: DownloadListFragment

    constructor(fragment: DownloadListFragment) {
        this.fragment = fragment
    }

    override fun onChanged(data: List<DownloadItem>) {
        fragment.onDownloadListChanged()

        fragment.context?.let {
            fragment.adapter?.let { adapter ->
                fragment.binding.swipeRefreshLayout.isRefreshing = false

                // The empty view appears only when the adapter has no items and the device is
                // online; when offline, an empty list leaves it hidden.
                val visibility = if (adapter.itemCount == 0 && NetworkUtils.isOnline(fragment.requireContext())) View.VISIBLE else View.GONE
                // The visibility is written only when it differs from the current value.
                if (visibility != (fragment.binding.emptyLayout.root as EmptyMessageView).visibility) {
                    (fragment.binding.emptyLayout.root as EmptyMessageView).visibility = visibility
                }

                // Any status filter outside the five listed here, including no filter, gets the
                // generic empty-list message.
                val emptyMessageRes = when (fragment.viewModel.filterByStatus) {
                    DownloadStatus.COMPLETED -> R.string.message_empty_completed_list
                    DownloadStatus.DOWNLOADING -> R.string.message_empty_downloading_list
                    DownloadStatus.QUEUED -> R.string.message_empty_download_queued_list
                    DownloadStatus.PAUSED -> R.string.message_empty_download_paused_list
                    DownloadStatus.ERROR -> R.string.message_empty_download_failed_list
                    else -> R.string.message_empty_download_list
                }

                // File-type codes 0, 1, 2 and 4 map to titles, while 3 and any other code give an
                // empty string, which drops the suffix. For example, status COMPLETED with code 2
                // shows the completed-list message followed by the video title in parentheses.
                val fileTypeFilter = when (fragment.viewModel.filterByFileType) {
                    0 -> fragment.getString(R.string.title_file_type_gif)
                    1 -> fragment.getString(R.string.title_file_type_image)
                    2 -> fragment.getString(R.string.title_file_type_video)
                    4 -> fragment.getString(R.string.title_file_type_file)
                    else -> ""
                }

                (fragment.binding.emptyLayout.root as EmptyMessageView).setMessage(
                    "${fragment.getString(emptyMessageRes)}${if (fileTypeFilter.isEmpty()) "" else " ($fileTypeFilter)"}",
                )

                if ("instagram".contains("_kc", ignoreCase = false) ||
                    fragment.preferences.get()
                        .getBoolean("notified_new_storage_privacy", false)
                ) {
                    // Do nothing
                } else {
                    // The flag is saved before the notice is shown, so the notice is offered at
                    // most once, even when the list is empty and nothing is shown.
                    fragment.preferences.get()
                        .edit {
                            putBoolean("notified_new_storage_privacy", true)
                        }

                    // The notice also needs at least one item and an attached activity.
                    if (adapter.itemCount > 0) {
                        fragment.activity?.let {
                            alert.showAlert(it, null, StoragePrivacyNoticeLambda)
                        }
                    }
                }

                if (("instagram" == "internet" || "instagram" == "finsta") &&
                    fragment.viewModel.summary.downloaded == fragment.viewModel.summary.downloadSize
                ) {
                    val sharedPrefs = fragment.preferences.get()
                    val internetStatePreference = "parallel_segments_internet_downloader"
                    if (!sharedPrefs.getBoolean(internetStatePreference, false)) {
                        sharedPrefs.edit {
                            putBoolean(internetStatePreference, true)
                            putBoolean(fragment.getString(R.string.pref_key_download_parallel_segments), true)
                        }
                    }
                }
            }
        }
        // A tapped completion notification's download opens once a page has loaded.
        fragment.downloadToOpen?.let { fragment.openDownload(it, false) }
        // The pending list is cleared after multiRemove so the same removal does not run again on
        // the next list change.
        if (!fragment.sortOrderToRemoveList.isNullOrEmpty()) {
            fragment.multiRemove(fragment.sortOrderToRemoveList!!)
            fragment.sortOrderToRemoveList = null
        }
    }
}
