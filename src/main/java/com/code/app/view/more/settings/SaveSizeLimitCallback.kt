/*
 * Parses a size limit in megabytes from user input, stores it in bytes under the preference key
 * and shows it as the summary. Input that is not a number or is negative shows the input-number
 * error instead.
 */
package com.code.app.view.more.settings

import androidx.core.content.edit
import androidx.preference.Preference
import instadownload.advanceddownloader.com.R
import ui.ActivityUtils

  class SaveSizeLimitCallback(
  private val fragment: SettingsActivity.SettingsFragment,
  val preference: Preference
  ): Function1<String?, Unit> {
    override fun invoke(p1: String?) {
    if (p1 == null) return
    // Unparseable text becomes -1, so it falls into the error branch.
    var contentSizeMax = p1.toLongOrNull() ?: -1
    
        if(contentSizeMax >= 0) {
            val preferences = fragment.preferenceManager.sharedPreferences
            if (preferences != null) {
                preferences.edit {
                // The value is scaled to bytes, so input 5 is stored as 5 times bytesPerMb.
                putLong(preference.key, contentSizeMax * fragment.bytesPerMb)
                }
           }
            
        preference.summary = "$contentSizeMax MB"
        } else {
        val activity = fragment.activity ?: return
        ActivityUtils.showMessage(activity,
        R.string.error_input_number, 0
        )
        }
    }
}
