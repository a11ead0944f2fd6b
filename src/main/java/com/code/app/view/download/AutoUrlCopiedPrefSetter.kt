/*
 * Click handler that ignores the clicked view and turns off the auto-copied-URL download
 * preference, writing false through apply, which saves asynchronously.
 */
package com.code.app.view.download

import android.content.SharedPreferences
import android.view.View
import instadownload.advanceddownloader.com.R

class AutoUrlCopiedPrefSetter(
    private val preferences: SharedPreferences,
    private val fragment: DownloadListFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        preferences.edit()
            .putBoolean(fragment.getString(R.string.pref_key_download_auto_url_copied), false)
            .apply()
    }
}
