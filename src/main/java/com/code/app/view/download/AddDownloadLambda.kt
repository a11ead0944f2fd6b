/*
 * Queues the item's update as a new download by building DownloadData from the update and its
 * download URL and running an AddDownload command through the view model's downloader.
 */
package com.code.app.view.download

import com.code.app.downloader.model.DownloadData
import commands.AddDownload

class AddDownloadLambda(
    private val fragment: DownloadListFragment,
    private val item: DownloadItem,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.downloader.execute(
            AddDownload(
                DownloadData.fromUpdate(
                    item.update,
                    item.update.downloadUrl,
                ),
            ),
        )
    }
}
