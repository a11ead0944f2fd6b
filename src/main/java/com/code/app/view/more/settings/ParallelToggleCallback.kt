/*
 * Handles a download summary after the parallel-download toggle is changed. While the summary
 * shows downloaded bytes short of the total size, it shows the parallel-segments alert and leaves
 * the setting unchanged. Otherwise it stores the new on/off value under the preference key and
 * sets the switch to match.
 */
package com.code.app.view.more.settings

import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.code.app.downloader.model.DownloadSummary
import alert.showAlert

  class ParallelToggleCallback(
  private val fragment: SettingsActivity.SettingsFragment,
  private val pref: Preference,
  private val isParallel: Boolean
  ): Function1<DownloadSummary, Unit> {
    override operator fun invoke(summary: DownloadSummary) {
                    // not all downloads completed, notify user
                    if (summary.downloadSize != summary.downloaded) {
                    // No alert is shown when the fragment has no activity.
                    fragment.activity?.let {
                    showAlert(it, null, ParallelSegmentsAlert)
                        }
                        } else {
                            // remember parallel download on/off
                            val preferences = fragment.preferenceManager.sharedPreferences
                            if (preferences != null) {
                                preferences.edit {
                                putBoolean(pref.key, isParallel)
                                }
                           }
                        (pref as? SwitchPreference)?.isChecked = isParallel
                            }
                        }
}
