/*
 * Checks single preference rules on the settings screen under a paused main looper, going through
 * the screen's own listeners and callbacks. openSettings builds SettingsActivity and stores its
 * controller, which other steps use to reach the current activity after a recreation. Tests that
 * need the engine's answer, or an error path, call ParallelToggleCallback, SaveSizeLimitCallback
 * or HostExtractor directly, and then read the default preferences, the summaries and the window's
 * texts.
 */
package com.code.app.view.more.settings

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import com.code.app.downloader.model.DownloadSummary
import com.code.app.utils.ThemeUtils
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import start.AppHost
import start.StartUp
import java.io.File
import java.time.Duration
import java.util.Calendar

/** The rules the settings screen's preferences rest on, each through the screen's own listeners. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SettingsRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Set only by openSettings; a test that reads it first fails with an uninitialized-property
     * error.
     */
    private lateinit var controller: ActivityController<SettingsActivity>

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Polls through StartUp.runUntil up to a 20_000 limit.
     */
    private fun waitFor(done: () -> Boolean) = StartUp.runUntil(20_000, done)

    private fun openSettings(): SettingsActivity.SettingsFragment {
        AppHost.prepare(app)
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        idle()
        return controller.get().supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment
    }

    /**
     * Looks a preference up by the string resource of its key; the !! fails the test when the key
     * is missing.
     */
    private fun <T : Preference> SettingsActivity.SettingsFragment.pref(key: Int): T = findPreference(getString(key))!!

    @Test
    fun parallelSegmentsFollowTheEngineAnswer() {
        val fragment = openSettings()
        val toggle = fragment.pref<TwoStatePreference>(R.string.pref_key_download_parallel_segments)
        // The switch waits for the engine: with nothing unfinished it turns on and is stored.
        assertFalse(toggle.callChangeListener(true))
        waitFor { toggle.isChecked }
        assertTrue(toggle.isChecked)
        assertTrue(prefs.getBoolean(toggle.key, false))
        // With downloads unfinished the change is refused with the app's alert.
        ParallelToggleCallback(fragment, toggle, false)
            .invoke(DownloadSummary(1, 0, 0, 1, 0, downloaded = 10, downloadSize = 100))
        idle()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(StartUp.textsOf(alert.window!!.decorView).contains(app.getString(R.string.error_download_parallel_segments_settings)))
        // After the refusal the switch and the stored value stay as they were before it.
        assertTrue(toggle.isChecked)
        assertTrue(prefs.getBoolean(toggle.key, false))
    }

    @Test
    fun lowSpaceSizeIsStoredInBytesAndTextIsRefused() {
        val fragment = openSettings()
        val size = fragment.pref<Preference>(R.string.pref_key_low_space_warning)
        assertEquals("100 MB", size.summary.toString())
        SaveSizeLimitCallback(fragment, size).invoke("150")
        // Entered in MB and stored in bytes: 150 × 1024 × 1024 = 157,286,400.
        assertEquals(150L * 1024 * 1024, prefs.getLong(size.key, 0))
        assertEquals("150 MB", size.summary.toString())
        // Not a number: the stored size stays as it was and the input error is shown.
        SaveSizeLimitCallback(fragment, size).invoke("lots")
        idle()
        assertEquals(150L * 1024 * 1024, prefs.getLong(size.key, 0))
        assertTrue(StartUp.textsOf(fragment.requireActivity().window.decorView).contains(app.getString(R.string.error_input_number)))
    }

    @Test
    fun onlyDownloadSettingsAreSentToTheEngine() {
        val fragment = openSettings()
        val config = File(app.filesDir, "download_config.json")
        fragment.pref<TwoStatePreference>(R.string.pref_key_theme_night_mode_use_time_range).isChecked = true
        idle()
        // Changing a theme preference must not write the engine's config file.
        assertFalse(config.exists())
        fragment.pref<TwoStatePreference>(R.string.pref_key_download_wifi_only).isChecked = true
        // The file may be seen before the engine's write into it has ended.
        waitFor { config.exists() && config.readText().contains("\"useWifiOnly\":true") }
        assertTrue(config.readText().contains("\"useWifiOnly\":true"))
    }

    @Test
    fun aPickedRingtoneIsStoredUnderItsKey() {
        val fragment = openSettings()
        val complete = fragment.pref<Preference>(R.string.pref_key_ringtone_download_complete)
        complete.performClick()
        // Clicking the preference starts the ringtone picker for a result.
        val picker = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        val tone = Uri.parse("content://media/internal/audio/media/7")
        shadowOf(controller.get()).receiveResult(
            picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone)
        )
        // The picked URI is stored as a string under this preference's key only; the failure tone
        // stays unset.
        assertEquals(tone.toString(), prefs.getString(complete.key, null))
        assertEquals(null, prefs.getString(app.getString(R.string.pref_key_ringtone_download_fail), null))
    }

    @Test
    fun nightModeRecreatesTheScreenAndTheTimeRangeDecides() {
        val fragment = openSettings()
        val before = controller.get()
        val night = fragment.pref<TwoStatePreference>(R.string.pref_key_theme_night_mode)
        if (night.callChangeListener(true)) night.isChecked = true
        idle()
        assertNotSame(before, controller.get())
        // Checked on the recreated activity, whose delegate carries the new mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, controller.get().delegate.localNightMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ThemeUtils.getThemeMode(app))

        // With the time range on, night mode holds only inside the range.
        val now = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] }
        // commit() writes at once, so getThemeMode reads the new range right away. With now = 10
        // the range is 12 to 13, which excludes the current hour and yields NO. The modulo keeps
        // hours within 0 to 23; now = 22 gives 0 to 1.
        prefs.edit()
            .putBoolean(app.getString(R.string.pref_key_theme_night_mode_use_time_range), true)
            .putInt(app.getString(R.string.pref_key_theme_night_mode_time_range_start_hour), (now + 2) % 24)
            .putInt(app.getString(R.string.pref_key_theme_night_mode_time_range_to_hour), (now + 3) % 24)
            .commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, ThemeUtils.getThemeMode(app))
        // Moving the start to now + 23 (9 when now = 10) makes the range 9 to 13, which includes
        // the current hour, so night mode is on again.
        prefs.edit()
            .putInt(app.getString(R.string.pref_key_theme_night_mode_time_range_start_hour), (now + 23) % 24)
            .commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ThemeUtils.getThemeMode(app))
    }

    @Test
    fun hostnamesKeepTheHostOfAnAddressAndTheClipboardOptionIsHiddenFromAndroid9() {
        // A full address is cut down to its host, and a bare host passes unchanged.
        assertEquals("cdn.example.com", HostExtractor("https://cdn.example.com/a/b.mp4"))
        assertEquals("example.org", HostExtractor("example.org"))
        val fragment = openSettings()
        // Hidden on the SDK level this test runs on.
        assertFalse(fragment.pref<Preference>(R.string.pref_key_download_auto_url_copied).isVisible)
    }
}
