/*
 * Instead of saving the toggle directly, runs a test request through the fragment's downloader and
 * hands the preference and the requested state to ParallelToggleCallback.
 */
package com.code.app.view.more.settings

import androidx.preference.Preference
import request.RequestCallback

class ParallelSegmentsChangeListener(val fragment: SettingsActivity.SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(pref: Preference, serializable: Any?): Boolean {
        val checked = serializable as Boolean

        // Test parallel download with request
        fragment.downloader.setSummaryCallback(ParallelToggleCallback(fragment, pref, checked))
        fragment.downloader.execute(RequestCallback(1))
        // Returning false keeps the stored value unchanged for now.
        return false
    }
}
