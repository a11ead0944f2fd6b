/*
 * Click handler that starts the selected downloads in the controller's recent location rather than
 * its download location, passing them through downloadWithPermission with the hosting activity.
 */
package com.code.app.view.download

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.code.app.downloader.model.FileInfo

class ApplyToSelectedNLambda(
    private val activity: FragmentActivity,
    private val controller: DownloadInputController,
    private val selectedDownloads: ArrayList<FileInfo>,
) : (View) -> Unit {
    override fun invoke(view: View) {
        controller.downloadWithPermission(
            selectedDownloads,
            controller.recentLocation,
            activity,
        )
    }
}
