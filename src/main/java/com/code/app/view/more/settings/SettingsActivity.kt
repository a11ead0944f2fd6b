/*
 * Shows the settings screen. The activity applies the saved night mode and locale before
 * super.onCreate, hosts a SettingsFragment and passes activity results to a storage helper set
 * through SafHelperHost. The fragment inflates root_preferences, seeds summaries from stored
 * values and attaches listeners that call back into it for its DownloadClient, ringtone picker and
 * activity. It keeps a SharedPreferences listener registered from onCreate to onDestroy and
 * releases the downloader on destroy.
 */
package com.code.app.view.more.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.downloader.client.DownloadClient
import com.code.app.MainApplication
import com.code.app.safhelper.Storage
import com.code.app.utils.FileUtils
import com.code.app.utils.LocaleUtils
import com.code.app.utils.ThemeUtils
import com.code.data.utils.AppConfigRepository
import instadownload.advanceddownloader.com.R
import saf.SafHelperHost
import java.util.Locale

class SettingsActivity : AppCompatActivity(), SafHelperHost {

    /**
     * Storage helper supplied through setSafHelper; while it is null, every activity result takes
     * the default handling.
     */
    private var safHelper: Storage? = null

    /**
     * Makes the locale the JVM default and pushes it into this activity's resources, using a
     * LocaleList on API 24 and later and the single locale field below that;
     * LanguageChangeListener calls this before recreating.
     */
    fun applyLocale(locale: Locale) {
        Locale.setDefault(locale)
        val config = Configuration()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(LocaleList(locale))
        } else {
            config.locale = locale
        }
        val resources: Resources = resources
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    override fun attachBaseContext(base: Context) {
        // Attaches the context returned by LocaleUtils.wrapWithLocale, so resources resolved
        // through this activity use it from the start.
        super.attachBaseContext(LocaleUtils.wrapWithLocale(base))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The helper returns true when it consumed the result. False, or no helper at all, falls
        // through to super, which also delivers results for requests the SettingsFragment started
        // itself.
        if (safHelper?.onActivityResult(this, requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme mode and locale are applied before super.onCreate so the delegate and the first
        // inflated views already use them.
        val mode = ThemeUtils.getThemeMode(this)
        LocaleUtils.wrapWithLocale(this)
        delegate.localNightMode = mode
        delegate.applyDayNight()
        applyLocale(Locale.getDefault())
        super.onCreate(savedInstanceState)

        LocaleUtils.applyActivityTitle(this)

        setContentView(R.layout.activity_settings)
        // Each onCreate puts a new SettingsFragment into the settings container, replacing any
        // fragment already there.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        safHelper = null
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow behaves like the back button, and the event is reported as consumed.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setSafHelper(helper: Storage?) {
        safHelper = helper
    }

    /**
     * Preference screen for all settings; listener classes in this package receive it to reach its
     * downloader, activity and helper methods.
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        /**
         * Created in onCreate before super.onCreate, because onCreatePreferences runs inside
         * super.onCreate and listeners use it. It is built on the application context and
         * destroyed in onDestroy.
         */
        lateinit var downloader: DownloadClient
        /**
         * Held in a field because SharedPreferences keeps only weak references to its listeners;
         * registered in onCreate, then unregistered and nulled in onDestroy.
         */
        var prefChangeListener: SettingsPreferenceListener? = SettingsPreferenceListener(this)
        val bytesPerMb = 1024 * 1024
        /**
         * Default low-space threshold, 100 × 1,048,576 = 104,857,600 bytes, used when no value is
         * stored.
         */
        val lowSpaceThresholdBytes = 100L * bytesPerMb

        override fun onCreate(savedInstanceState: Bundle?) {
            downloader = DownloadClient(requireContext().applicationContext)
            super.onCreate(savedInstanceState)
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            prefs.registerOnSharedPreferenceChangeListener(prefChangeListener!!)
        }

        override fun onDestroy() {
            super.onDestroy()
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // Unregister first, then clear the field, so the registered instance is the one
            // removed.
            prefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener)
            prefChangeListener = null

            //Release resources
            downloader.destroy()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Handles only the two ringtone request codes, and only when an intent came back;
            // anything else takes the default handling.
            if (data != null && (requestCode == PREF_REQUEST_RINGTONE_COMPLETE || requestCode == PREF_REQUEST_RINGTONE_FAIL)) {
                activity?.let {
                    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    val uri = data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                    if (uri != null) {
                        // The request code decides which of the two ringtone keys receives the
                        // picked URI.
                        val key = getString(if (requestCode == PREF_REQUEST_RINGTONE_COMPLETE) R.string.pref_key_ringtone_download_complete else R.string.pref_key_ringtone_download_fail)
                        findPreference<Preference>(key)?.let { pref ->
                            prefs.edit().putString(key, uri.toString()).apply()
                            updateRingtoneSummary(pref)

                            context?.let { MainApplication.NotificationChannels.createChannels(it) }
                        }
                    }
                }
                // Ringtone results never reach super, even when the fragment is detached or no URI
                // was picked.
                return
            }
            super.onActivityResult(requestCode, resultCode, data)
        }

        /**
         * Shows the stored sound's title as the summary. A missing value is read as "Default", and
         * a ringtone that cannot be resolved shows "Default". A title lookup that throws leaves
         * the summary as it was.
         */
        fun updateRingtoneSummary(preference: Preference) {
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val ringtoneUri = Uri.parse(prefs.getString(preference.key, "Default"))
            val ringtone = RingtoneManager.getRingtone(preference.context, ringtoneUri)
            if (ringtone == null) {
                preference.summary = "Default"
            } else {
                val title: String = try {
                    ringtone.getTitle(preference.context)
                } catch (ignored: Exception) {
                    return
                }
                preference.summary = title
            }
        }

        /**
         * Returns false when detached, so the click is not consumed. Otherwise starts the
         * notification-sound picker with silent hidden and the default entry shown; its result
         * comes back to onActivityResult under requestCode.
         */
        fun openRingtonePicker(preference: Preference, requestCode: Int): Boolean {
            activity ?: return false

            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val value = prefs.getString(preference.key, "")

            val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.title_ringtones))
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
            if (!TextUtils.isEmpty(value)) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(value))
            }
            startActivityForResult(intent, requestCode)
            return true
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Several keys below are dereferenced with !!, so root_preferences must define the
            // thread, location and both ringtone preferences.
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            val app = AppConfigRepository.currentConfig

            // Update summary for current value
            val threadsKey = resources.getString(R.string.pref_key_download_threads)
            val threadsPreference = findPreference<Preference>(threadsKey)!!
            // An unset thread count falls back to "3".
            val threads = preferenceManager.sharedPreferences?.getString(threadsKey, "3")!!
            val threadsListener = ListPreferenceChangeListener()
            threadsPreference.onPreferenceChangeListener = threadsListener
            // Calling the listener directly only seeds the summary; its return value is ignored
            // and nothing is written.
            threadsListener.onPreferenceChange(
                threadsPreference,
                PreferenceManager.getDefaultSharedPreferences(threadsPreference.context).getString(threadsPreference.key, threads)!!
            )

            // Download location
            val locationKey = resources.getString(R.string.pref_key_download_location)
            val locationPreference = findPreference<Preference>(locationKey)!!
            // The download folder's absolute path is the fallback when no location is stored; a
            // non-list preference shows the path itself as its summary.
            val defaultFolder = FileUtils.getDownloadFolder().absolutePath
            val locationListener = ListPreferenceChangeListener()
            locationPreference.onPreferenceChangeListener = locationListener
            locationListener.onPreferenceChange(
                locationPreference,
                PreferenceManager.getDefaultSharedPreferences(locationPreference.context).getString(locationPreference.key, defaultFolder)!!
            )

            //Ringtone picker
            updateRingtoneSummary(findPreference<Preference>(resources.getString(R.string.pref_key_ringtone_download_complete))!!)
            updateRingtoneSummary(findPreference<Preference>(resources.getString(R.string.pref_key_ringtone_download_fail))!!)

            findPreference<Preference>(resources.getString(R.string.pref_key_download_location))?.onPreferenceClickListener = DownloadLocationPreferenceClick(this)
            // Each ringtone key gets its own request code, so onActivityResult knows which key to
            // update.
            findPreference<Preference>(resources.getString(R.string.pref_key_ringtone_download_complete))?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { pref ->
                    openRingtonePicker(pref, PREF_REQUEST_RINGTONE_COMPLETE)
                }
            findPreference<Preference>(resources.getString(R.string.pref_key_ringtone_download_fail))?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { pref ->
                    openRingtonePicker(pref, PREF_REQUEST_RINGTONE_FAIL)
                }

            // Listener that checks night mode option to recreate activity
            findPreference<Preference>(resources.getString(R.string.pref_key_theme_night_mode))?.onPreferenceChangeListener = NightModeChangeListener(this)

            // Notify clipboard copy
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                findPreference<Preference>(resources.getString(R.string.pref_key_download_auto_url_copied))?.let {
                    if (it.isVisible) {
                        it.isVisible = false
                    }
                }
            }

            //Logout hide or show
            findPreference<Preference>(resources.getString(R.string.pref_key_clear_sign_in))?.let {
                // Visibility follows hasRqLgn from the current app config and is written only when
                // it differs.
                if (it.isVisible != app.hasRqLgn) {
                    it.isVisible = app.hasRqLgn
                }
                it.onPreferenceClickListener = ClearSignInPreferenceClick(this, it)
            }

            //Default language
            val languagePreference = findPreference<Preference>(getString(R.string.pref_key_default_language))
            languagePreference?.onPreferenceChangeListener = LanguageChangeListener(this)
            // The stored language wins; otherwise LocaleUtils.getSavedLanguage supplies the tag,
            // which must be non-null.
            val savedLocale = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(getString(R.string.pref_key_default_language), LocaleUtils.getSavedLanguage(requireContext()))
            val locale = Locale.forLanguageTag(savedLocale!!)
            // The summary is the tag's display name in the current default locale; for example,
            // "fr" shows "French" under an English default.
            languagePreference?.summary = locale.displayName

            // Parallel segments toggle
            findPreference<Preference>(resources.getString(R.string.pref_key_download_parallel_segments))?.onPreferenceChangeListener = ParallelSegmentsChangeListener(this)

            //Whitelist hostnames
            findPreference<Preference>(resources.getString(R.string.pref_key_download_whitelist_hostnames))?.onPreferenceClickListener = WhitelistHostnamesPreferenceClick(this)

            // Low space warning threshold
            findPreference<Preference>(resources.getString(R.string.pref_key_low_space_warning))?.let {
                // Stored bytes are shown in whole megabytes by integer division: 104,857,600 gives
                // "100 MB", 157,286,400 gives "150 MB", and anything under 1,048,576 gives "0 MB".
                it.summary = "${(it.preferenceManager.sharedPreferences?.getLong(it.key, lowSpaceThresholdBytes) ?: lowSpaceThresholdBytes) / bytesPerMb} MB"
                it.onPreferenceClickListener = LowSpaceWarningPreferenceClick(this)
            }

            // Preferred maximum image size
            findPreference<Preference>("prefer_image_size_max")?.let {
                if (it.isVisible) {
                    it.isVisible = false
                }
                it.onPreferenceChangeListener = ClearSignInChangeListener(this)
            }
        }

        companion object {
            /**
             * Request codes for the failure and completion ringtone pickers; they must stay
             * distinct so each result maps to the right key.
             */
            const val PREF_REQUEST_RINGTONE_FAIL = 1235
            const val PREF_REQUEST_RINGTONE_COMPLETE = 1234
        }
    }
}
