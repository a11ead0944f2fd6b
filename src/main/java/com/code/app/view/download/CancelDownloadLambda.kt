/*
 * Click handler that cancels the item's download by its id and then, one second later, hands the
 * same item to AddDownloadLambda so the update is queued as a new download.
 */
package com.code.app.view.download

import android.view.View
import com.onesignal.DelayedTaskRunner
import commands.CancelDownload

class CancelDownloadLambda(
    private val fragment: DownloadListFragment,
    private val item: DownloadItem,
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.viewModel.downloader.execute(
            CancelDownload(item.update.downloadId),
        )

        // Add the download again after a short delay
        DelayedTaskRunner.runDelayed(
            1000L,
            AddDownloadLambda(fragment, item),
        )
    }
}
