package com.code.app.view.download

import android.view.View
import commands.RemoveDownloads

/** The delete sheet's "remove": the entry leaves the list, the file stays. */
class RemoveDownloadClick(
    private val fragment: DownloadListFragment,
    private val item: DownloadItem,
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.viewModel.downloader.execute(RemoveDownloads(listOf(item.update.downloadId)))
    }
}
