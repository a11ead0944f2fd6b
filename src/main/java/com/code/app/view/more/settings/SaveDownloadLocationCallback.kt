/*
 * Applies a chosen download location. Null or empty input is ignored. Otherwise the path becomes
 * the preference summary and is written to the default shared preferences under the
 * download-location key.
 */
package com.code.app.view.more.settings

import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import instadownload.advanceddownloader.com.R

  class SaveDownloadLocationCallback(
 private val preference: Preference,
 private val activity: FragmentActivity,
 private val fragment: SettingsActivity.SettingsFragment
): Function1<String?, Unit> {
  override fun invoke(p1: String?) {

    if (p1.isNullOrEmpty()) return

    // update the preference with the selected location
    preference.summary = p1

    // store the location in the default shared preferences
    val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
    val editor = sharedPref.edit()
    editor.putString(fragment.getString(R.string.pref_key_download_location), p1)
    // apply saves asynchronously, so the call returns before the value reaches disk.
    editor.apply()
    }
}
