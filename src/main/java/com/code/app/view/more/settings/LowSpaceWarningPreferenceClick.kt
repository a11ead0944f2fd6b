package com.code.app.view.more.settings

import android.text.InputType
import androidx.preference.Preference
import app.ui.DialogUtils
import instadownload.advanceddownloader.com.R

/**
 * Click on the low-storage warning preference: asks for the threshold in MB (prefilled with the
 * stored one) and saves it in bytes. (R8 had merged this callback into
 * app.ads.admob.CallbackDispatcher2.)
 */
class LowSpaceWarningPreferenceClick(private val target: SettingsActivity.SettingsFragment) :
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(p0:Preference): Boolean {
        val p = target
        // Falls back to the fragment's low-space threshold when shared preferences are unavailable
        // or nothing is stored under the preference key.
        val l =p.preferenceManager.sharedPreferences.let{if(it!=null) it.getLong(p0.key,p.lowSpaceThresholdBytes) else p.lowSpaceThresholdBytes}
        DialogUtils.showInputDialog(
            p.activity,
            R.string.pref_title_low_space_warning, R.string.message_low_space_input, R.string.hint_low_space_warning, InputType.TYPE_CLASS_NUMBER,
            (l / p.bytesPerMb).toString(), SaveSizeLimitCallback(p, p0))
        // Returning true marks the click as handled.
        return true }
}
