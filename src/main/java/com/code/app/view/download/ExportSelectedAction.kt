package com.code.app.view.download

import androidx.fragment.app.FragmentActivity
import com.code.app.downloader.model.FileInfo

/** The folder picked in the folder sheet: the chosen files download into it. */
class ExportSelectedAction(
    private val activity: FragmentActivity,
    private val controller: DownloadInputController,
    private val selectedDownloads: ArrayList<FileInfo>,
) : (String) -> Unit {
    override fun invoke(folder: String) {
        // An empty result means the picker was left without a folder.
        if (folder.isNotEmpty()) {
            controller.downloadWithPermission(selectedDownloads, folder, activity)
        }
    }
}
