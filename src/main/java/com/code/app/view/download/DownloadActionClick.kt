package com.code.app.view.download

import android.view.View
import commands.DeleteDownloads

/** The delete sheet's "remove and delete file": the entry leaves the list with its file. */
class DownloadActionClick(
    private val fragment: DownloadListFragment,
    private val item: DownloadItem,
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.viewModel.downloader.execute(DeleteDownloads(listOf(item.update.downloadId)))
    }
}
