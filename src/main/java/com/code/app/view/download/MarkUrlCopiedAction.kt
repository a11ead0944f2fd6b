package com.code.app.view.download

import android.content.SharedPreferences
import android.view.View
import instadownload.advanceddownloader.com.R

/**
 * "Yes, download at once": copied links are fetched without asking from now on (the counterpart
 * of AutoUrlCopiedPrefSetter); the sheet's dismiss callback then opens the link.
 */
class MarkUrlCopiedAction(
    private val preferences: SharedPreferences,
    private val fragment: DownloadListFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        preferences.edit()
            .putBoolean(fragment.getString(R.string.pref_key_download_auto_url_copied), true)
            .putBoolean(fragment.getString(R.string.pref_key_download_auto_url_copied_ask), true)
            .apply()
    }
}
