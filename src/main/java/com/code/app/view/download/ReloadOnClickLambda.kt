/*
 * On click, sends a fetch request of type 0 to the view model's downloader, then reloads the view
 * model.
 */
package com.code.app.view.download

import android.view.View
import fetch.FetchRequestType

class ReloadOnClickLambda(
    private val fragment: DownloadListFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.viewModel.downloader.execute(FetchRequestType(0))
        fragment.viewModel.reload()
    }
}
