/*
 * Handles a click on the download-folder preference by starting a folder pick through the storage
 * helper. The activity is given the storage object, which starts at the external storage root, and
 * the picked folder goes through FolderSelectCallback to SaveDownloadLocationCallback.
 */
package com.code.app.view.more.settings

import android.os.Environment
import androidx.preference.Preference
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.SafStorage
import com.code.app.safhelper.Storage
import com.code.app.view.utils.FolderSelectCallback
import saf.SafHelperHost

/**
 * Click on the download-folder preference: asks for a folder (and write access to it) and saves
 * the choice. (R8 had merged this callback into ads.adcolony.DelegatingListener.)
 */
class DownloadLocationPreferenceClick(private val target: SettingsActivity.SettingsFragment) :
    Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val fragment = target
        val activity = fragment.activity
        var handled = false
        if (activity != null) {
            val callback = SaveDownloadLocationCallback(preference, activity, fragment)
            val storage: Storage = SafManager.getStorage(activity)
            (activity as SafHelperHost).setSafHelper(storage)
            val absolutePath = Environment.getExternalStorageDirectory().absolutePath
            (storage as SafStorage).initWith(activity, absolutePath)
            storage.requestFolderAccess(
                activity,
                onResult = FolderSelectCallback(storage, activity, callback)
            )
            handled = true
        }
        // False when the fragment has no activity, so the click is not treated as handled.
        return handled
    }
}
