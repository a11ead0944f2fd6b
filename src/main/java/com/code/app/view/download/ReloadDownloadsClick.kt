package com.code.app.view.download

import android.view.View
import fetch.FetchRequestType

/**
 * The "delete all" confirmation: every download is removed with its file, then the list reloads
 * (ReloadOnClickLambda is the same for "remove all", which keeps the files).
 */
class ReloadDownloadsClick(
    private val fragment: DownloadListFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.viewModel.downloader.execute(FetchRequestType(1))
        fragment.viewModel.reload()
    }
}
