/*
 * Dialog click handler that thanks the user, records in the default preferences that rating is
 * done together with a fixed version number, opens the app's store listing and then reports true
 * to the optional callback. The store is tried through its market scheme first, and through the
 * web listing when no app handles that scheme.
 */
package com.code.app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import ui.ActivityUtils
import instadownload.advanceddownloader.com.R

class RateAppListener(val context: Activity, val callback: ((Boolean) -> Unit)?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ActivityUtils.showToast(
            context,
            R.string.rating_thank_you,
            Toast.LENGTH_LONG
        )
        val prefs =
            PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        // The core-ktx edit applies by default, so the values are visible in memory at once and
        // written to disk in the background.
        prefs.edit {
            putBoolean(
                "KEY_RATE_DONE", true
            )
            putInt(
                "KEY_RATE_APP_VERSION", 2306240
            )
        }
        val uri: Uri = Uri.parse("market://details?id=instadownload.advanceddownloader.com")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK and MULTIPLE_TASK with NEW_DOCUMENT open the store in its own task, and
        // NO_HISTORY keeps it off the back stack once the user leaves it.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=instadownload.advanceddownloader.com")
                )
            )
        }

        callback?.invoke(true)
    }

}
