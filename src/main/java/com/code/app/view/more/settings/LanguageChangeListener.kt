/*
 * Reacts to a new language tag by showing its display name as the summary, applying the locale to
 * the settings activity and recreating it; a null value changes nothing but is still accepted.
 */
package com.code.app.view.more.settings

import androidx.preference.Preference
import java.util.Locale

class LanguageChangeListener(val fragment: SettingsActivity.SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(pref: Preference, serializable: Any?): Boolean {

        serializable?.let {
            val locale = Locale.forLanguageTag(it.toString())
            pref.summary = locale.displayName
            val activity = fragment.activity as? SettingsActivity
            activity?.applyLocale(locale)
            activity?.recreate()
        }
        return true
    }
}
