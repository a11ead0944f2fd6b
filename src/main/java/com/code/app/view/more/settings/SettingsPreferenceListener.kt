/*
 * Listens for shared-preference changes and, when the changed key is one of the download,
 * notification or gallery-sync settings, resyncs the downloader's configuration from the shared
 * preferences. Changes that arrive while the fragment has no activity are ignored, and any other
 * key causes no sync.
 */
package com.code.app.view.more.settings

import android.content.SharedPreferences
import com.code.app.downloader.manager.DownloadConfigSync
import instadownload.advanceddownloader.com.R

  class SettingsPreferenceListener(val fragment: SettingsActivity.SettingsFragment) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
    // no activity attached, exit
    if (fragment.activity == null) return
    
    // download config changed, sync
    val resource = fragment.requireContext().resources
    // Each change compares the key against these resource strings, and a null key matches none of
    // them, so it triggers no sync.
    val change = key == resource.getString(R.string.pref_key_download_location) ||
                key == resource.getString(R.string.pref_key_download_threads) ||
                key == resource.getString(R.string.pref_key_download_parallel_segments) ||
                key == resource.getString(R.string.pref_key_download_whitelist_hostnames) ||
                key == resource.getString(R.string.pref_key_download_notification) ||
                key == resource.getString(R.string.pref_key_download_wifi_only) ||
                key == resource.getString(R.string.pref_key_sync_gallery) ||
                key == resource.getString(R.string.pref_key_download_notification_completion) ||
                key == resource.getString(R.string.pref_key_download_notification_failure) ||
                key == resource.getString(R.string.pref_key_notifications_vibrate_download) ||
                key == resource.getString(R.string.pref_key_notifications_light_download) ||
                key == resource.getString(R.string.pref_key_ringtone_download_complete) ||
                key == resource.getString(R.string.pref_key_ringtone_download_fail)
    
    
    
    if (change) {
        val downloader = fragment.downloader
        // requireContext throws when the fragment is detached, so the activity check at the start
        // must stay ahead of this call.
        DownloadConfigSync.syncConfig(fragment.requireContext(), downloader, sharedPreferences)
        }
    }
}
