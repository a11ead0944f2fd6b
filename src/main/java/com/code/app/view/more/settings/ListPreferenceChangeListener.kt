/*
 * Keeps a preference's summary showing the label of its chosen value, and always accepts the
 * change.
 */
package com.code.app.view.more.settings

import androidx.preference.ListPreference
import androidx.preference.Preference

class ListPreferenceChangeListener : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        val value = newValue.toString()
        val index: Int
        if (preference is ListPreference) {
            index = preference.findIndexOfValue(value)
            // An unknown value gives index -1 and clears the summary; with values ["1","3"], "3"
            // gives index 1 and shows entries[1].
            preference.summary = if (index >= 0) preference.entries[index] else null
        } else {
            preference.summary = value
        }
        return true
    }
}
