package com.code.app.view.more.settings

import androidx.preference.Preference
import androidx.preference.PreferenceManager
import instadownload.advanceddownloader.com.R
import login.SocialInteractor
import ui.ActivityUtils

/**
 * Click on the clear-sign-in preference: forgets the sites' sign-in cookies and says so. (R8 had
 * merged this callback into com.applovin.exoplayer2.a.n_2.)
 */
class ClearSignInPreferenceClick(
    private val first: SettingsActivity.SettingsFragment,
    private val second: Preference
) : Preference.OnPreferenceClickListener {

    /**
     * Clears the sign-in session from the default preferences file (the name PreferenceManager
     * gives it). Always returns
     * true, marking the click as handled.
     */
    override fun onPreferenceClick(main: Preference): Boolean {
        val prefs = first
        val scrollPos = second
        val safeContext = prefs.requireContext()
        val preferences = PreferenceManager.getDefaultSharedPreferences(safeContext)
        SocialInteractor.CookieUtils.clearCookies(preferences)
        val toastContext = scrollPos.context
        val message = R.string.message_cleared_sign_in_session
        // Without a context the session is still cleared, just without the message.
        if (toastContext != null) {
            ActivityUtils.showToast(
                toastContext,
                message,
                0
            )
        }
        return true
    }
}
