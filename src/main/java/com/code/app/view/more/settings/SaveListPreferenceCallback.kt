/*
 * Stores the selected list input items as one comma-separated string of their titles under the
 * preference's key. Nothing is saved when no shared preferences are available.
 */
package com.code.app.view.more.settings

import androidx.core.content.edit
import androidx.preference.Preference
import com.code.app.view.main.listinput.ListInputItem

  class SaveListPreferenceCallback(
  val fragment: SettingsActivity.SettingsFragment,
  val preference: Preference
  ): Function1<List<ListInputItem>, Unit> {
    override fun invoke(p1: List<ListInputItem> ) {

        // save value to key using preferenceFactory
        val preferences = fragment.preferenceManager.sharedPreferences
        if (preferences != null) {
            // For example, items titled a and b are stored as the string a,b.
            preferences.edit {
                //p1 title as property, separated by comma
                putString(preference.key, p1.joinToString(",", transform = ListItemValueMapper))
            }
        }
    }
}
