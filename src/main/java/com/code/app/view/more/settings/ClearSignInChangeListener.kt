/*
 * When its preference turns on, shows an alert built from PreferImageSizeAlert for the settings
 * fragment; every value, including off or non-Boolean, is accepted and saved.
 */
package com.code.app.view.more.settings

import androidx.preference.Preference
import alert.showAlert

class ClearSignInChangeListener(val fragment: SettingsActivity.SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, serializable: Any?): Boolean {
        val action = serializable as? Boolean
        if (action == true) {
            fragment.activity?.let {
                showAlert(it, null, PreferImageSizeAlert(fragment))
            }
        }
        return true
    }
}
