package com.code.app.view.more.settings

import androidx.preference.Preference
import kotlinx.coroutines.d0_2

class ClearSignInChangeListener(val fragment: SettingsActivity.SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, serializable: Any?): Boolean {
        val action = serializable as? Boolean
        // Only a true value passes PreferImageSizeAlert on; false or a non-Boolean is simply
        // accepted.
        if (action == true) {
            fragment.activity?.let {
                d0_2.n(it, null, PreferImageSizeAlert(fragment))
            }
        }
        return true
    }
}
