/*
 * Switches the settings activity to forced night or forced day theme to match the new Boolean
 * value, then recreates it so the change shows; the value is always accepted and saved.
 */
package com.code.app.view.more.settings

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference

class NightModeChangeListener(val fragment: SettingsActivity.SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, serializable: Any?): Boolean {
        //Re-apply theme
        val enabled = serializable as Boolean
        val mode = if (enabled) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        // The fragment must be attached here, or this cast throws.
        val activity = fragment.activity as AppCompatActivity
        activity.delegate.localNightMode = mode
        activity.delegate.applyDayNight()
        activity.recreate()

        return true
    }
}
