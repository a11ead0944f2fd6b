/*
 * Fills the download location field from the stored preference, or shows the select-folder prompt
 * when no folder is saved.
 */
package com.code.app.view.download

import instadownload.advanceddownloader.com.R
import kotlinx.coroutines.CoroutineScope

class UpdateDownloadLocationCoroutine(
    private val fragment: DownloadListFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Returns without touching the binding when the fragment has no activity.
        val context = fragment.activity ?: return
        val downloadLocation = fragment.viewModel.preferences.getString(fragment.getString(R.string.pref_key_download_location), null)
        fragment.binding.downloadLocationView.setText(
            if (downloadLocation.isNullOrEmpty()) {
                context.getString(R.string.message_select_download_folder)
            } else {
                downloadLocation
            },
        )
    }
}
