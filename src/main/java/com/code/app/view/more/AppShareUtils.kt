/*
 * Starts outside apps from an activity: an email chooser prefilled with device details for
 * feedback, a text share chooser carrying the app link, and a view intent for a URL. Each method
 * catches ActivityNotFoundException separately from other exceptions, shows a short toast and logs
 * through Timber, so failures do not reach the caller. Nothing is stored between calls; shareApp
 * reads the current config to pick the link.
 */
package com.code.app.view.more

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.code.data.utils.AppConfigRepository
import instadownload.advanceddownloader.com.R
import timber.log.Timber

object AppShareUtils {


    fun sendFeedback(activity: Activity) {
        val name = activity.getString(R.string.app_name)
        val emailAddress = activity.getString(R.string.app_email)
        val release: String = android.os.Build.VERSION.RELEASE
        val brand: String = android.os.Build.BRAND
        val model: String = android.os.Build.MODEL
        val manufacture: String = android.os.Build.MANUFACTURER
        val displayMetrics = DisplayMetrics()
        // getRealMetrics measures the whole display including system bars, so the reported size is
        // the full panel in pixels, such as 1080x2400.
        activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val displayMetrics2 = DisplayMetrics()
        activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics2)
        val height = displayMetrics2.heightPixels
        // trimIndent drops only the blank first and last lines and the common indent. Three empty
        // lines stay above the separator, leaving room for the user's message.
        val sendData = """
        
        
        
        -----------------------------
        Please don't remove this information
         Device OS: Android 
         Device OS version: $release
         App Version: 23.6.24
         App Version Code: 2306240
         Device Brand: $brand
         Device Model: $model
         Device Manufacturer: $manufacture
        Display Size: ${width}x$height
        """.trimIndent()
        val emailIntent = Intent(Intent.ACTION_SEND)
        // The MIME type of an email message, so the chooser offers apps that accept mail.
        emailIntent.type = "message/rfc822"
        // EXTRA_EMAIL expects an array of addresses, not a single string.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "$name Feedback")
        emailIntent.putExtra(Intent.EXTRA_TEXT, sendData)
        try {
            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.choose_email_client)))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, activity.getString(R.string.error_no_activity_handler), Toast.LENGTH_SHORT).show()
            Timber.d(ex)
        } catch (ex: Exception) {
            Toast.makeText(activity, activity.getString(R.string.error_general), Toast.LENGTH_SHORT).show()
            Timber.d(ex)
        }
    }

    fun shareApp(activity: Activity) {
        try {
            var url = "https://play.google.com/store/apps/details?id=instadownload.advanceddownloader.com&referrer=utm_source%3Dusers_social%26utm_medium%3Dshare"
            val config = AppConfigRepository.currentConfig
            // A non-empty updateUrl from the config replaces the built-in link; null or empty
            // keeps the default.
            if (!TextUtils.isEmpty(config.updateUrl)) {
                url = config.updateUrl!!
            }
            val name = activity.getString(R.string.app_name)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                "$name - Read Manga Free"
            )
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                activity.resources.getString(R.string.share_app_text, "Insta Downloader", url)
            )
            activity.startActivity(Intent.createChooser(shareIntent, "Share via"))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, activity.getString(R.string.error_no_activity_handler), Toast.LENGTH_SHORT).show()
            Timber.d(ex)
        } catch (ex: Exception) {
            Toast.makeText(activity, activity.getString(R.string.error_general), Toast.LENGTH_SHORT).show()
            Timber.d(ex)
        }
    }

    fun openWebUrl(activity: FragmentActivity?, webUrl: String) {
        // A null activity or empty URL returns quietly, with no toast.
        if (activity == null || TextUtils.isEmpty(webUrl)) {
            return
        }
        try {
            // Uri.parse does no validation; a URL that no app can open lands in the
            // ActivityNotFoundException branch.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, activity.getString(R.string.error_no_activity_handler), Toast.LENGTH_SHORT).show()
            Timber.d(ex)
        } catch (ex: Exception) {
            Toast.makeText(activity, activity.getString(R.string.error_general), Toast.LENGTH_SHORT).show()
            Timber.d(ex)
        }
    }

}
