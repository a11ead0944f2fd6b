/*
 * Runs one-time setup on first launch. If key_first_open is missing or true, it sets it to false
 * and turns off the download notification preference. It then syncs the download config through
 * the download controller, but only when the DI chain yields one.
 */
package com.code.app.view.main

import com.code.app.downloader.manager.DownloadConfigSync
import com.code.app.utils.ContextUtils
import instadownload.advanceddownloader.com.R

class FirstOpenSetupAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        if (activity.preferences.get().getBoolean("key_first_open", true)) {
            activity.preferences.get().edit()
                .putBoolean("key_first_open", false)
                .putBoolean(activity.getString(R.string.pref_key_download_notification), false)
                .apply()
            val dep = ContextUtils.getDiComponent(activity)
            dep?.createDownloadViewDependencies()?.downloadController()?.get()?.let {
                DownloadConfigSync.syncConfig(activity.applicationContext, it, activity.preferences.get())
            }
        }
    }
}
