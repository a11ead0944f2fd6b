package com.code.app.view.download

import android.view.View
import android.os.Handler
import android.os.Looper
import commands.CancelDownload

class CancelDownloadLambda(
    private val fragment: DownloadListFragment,
    private val item: DownloadItem,
) : (View) -> Unit {
    override fun invoke(view: View) {
        // The cancel runs first, and the re-add reuses this same item's update.
        fragment.viewModel.downloader.execute(
            CancelDownload(item.update.downloadId),
        )

        // Add the download again after a short delay
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable(AddDownloadLambda(fragment, item)),
            1000L,
        )
    }
}
