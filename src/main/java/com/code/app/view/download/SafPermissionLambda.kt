/*
 * On a click, builds an ExportSelectedAction for the selected files and gets a storage helper from
 * SafManager. It registers that helper with the hosting activity and asks the user for folder
 * access. FolderSelectCallback receives the result together with the storage, the activity and the
 * export action.
 */
package com.code.app.view.download

import android.os.Environment
import android.view.View
import androidx.fragment.app.FragmentActivity
import saf.SafHelperHost
import com.code.app.downloader.model.FileInfo
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.SafStorage
import com.code.app.view.utils.FolderSelectCallback

class SafPermissionLambda(
    private val activity: FragmentActivity,
    private val controller: DownloadInputController,
    private val selectedDownloads: ArrayList<FileInfo>,
) : (View) -> Unit {
    override fun invoke(view: View) {
        val action =
            ExportSelectedAction(
                activity,
                controller,
                selectedDownloads,
            )

        // The activity must implement SafHelperHost and the storage must be a SafStorage, or the
        // casts below throw ClassCastException.
        val storage = SafManager.getStorage(activity)
        (activity as SafHelperHost).setSafHelper(
            storage,
        )

        // The external storage root is the starting path the storage helper is initialised with
        // before the folder request.
        val defaultPath = Environment.getExternalStorageDirectory().absolutePath
        (storage as SafStorage).initWith(activity, defaultPath)
        storage.requestFolderAccess(
            activity,
            onResult = FolderSelectCallback(storage, activity, action),
        )
    }
}
