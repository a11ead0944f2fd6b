/*
 * Receives a chosen folder and, when it is not empty, shows it in the location field and saves it
 * under the download location key in the default shared preferences.
 */
package com.code.app.view.download

import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import instadownload.advanceddownloader.com.R

class SaveFolderLambda(
    private val fragment: DownloadListFragment,
    private val activity: FragmentActivity,
) : (String) -> Unit {
    override fun invoke(folder: String) {
        // An empty string leaves both the field and the stored preference unchanged.
        if (folder.isNotEmpty()) {
            fragment.binding.downloadLocationView.setText(folder)
            PreferenceManager.getDefaultSharedPreferences(activity).edit {
                putString(fragment.getString(R.string.pref_key_download_location), folder)
            }
        }
    }
}
