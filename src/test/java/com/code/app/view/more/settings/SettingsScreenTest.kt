package com.code.app.view.more.settings

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppHost

/**
 * The settings screen shows the stored download settings, and its trusted-hostnames list saves
 * a hostname added in its dialog (the host of a pasted address).
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Test
    fun showsTheDownloadSettingsAndSavesAnAddedHostname() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.prepare(app)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment
        // The concurrent-downloads summary shows the stored value, 3 when unset.
        val threads = fragment.findPreference<Preference>(app.getString(R.string.pref_key_download_threads))!!
        assertEquals("3", threads.summary.toString())

        // Trusted hostnames: the dialog's input takes an address and keeps its host.
        val hostnames = fragment.findPreference<Preference>(app.getString(R.string.pref_key_download_whitelist_hostnames))!!
        hostnames.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(dialog)
        dialog.findViewById<EditText>(R.id.etInput)!!.setText("https://cdn.example.com/a/b.mp4")
        dialog.findViewById<android.view.View>(R.id.ibAdd)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val saved = PreferenceManager.getDefaultSharedPreferences(app)
            .getString(app.getString(R.string.pref_key_download_whitelist_hostnames), null)
        assertEquals("cdn.example.com", saved)
    }
}
