/*
 * Resolves the app's display language and night mode from the default shared preferences and
 * builds a context configured with them. getSavedLanguage supplies the language tag, and
 * wrapWithLocale turns it into a Locale, sets it as the process-wide default and merges the saved
 * night flag into a copied configuration; activities call it from attachBaseContext and onCreate.
 * applyActivityTitle sets the title from the activity's manifest label resource.
 */
package com.code.app.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.core.os.ConfigurationCompat
import androidx.preference.PreferenceManager
import instadownload.advanceddownloader.com.R
import java.util.Locale
import timber.log.Timber

object LocaleUtils {

    fun getSavedLanguage(context: Context): String {
        // Only variants without the "_kc" marker honour the saved language
        if (!"instagram".contains("_kc")) {
            try {
                val prefs =
                    PreferenceManager.getDefaultSharedPreferences(context)
                // The default is the tag of the first system locale; if both it and the saved
                // value are null the !! throws, and the Throwable catch below turns that into the
                // en-US fallback.
                return prefs.getString(
                    context.getString(R.string.pref_key_default_language),
                    ConfigurationCompat.getLocales(context.resources.configuration).get(0)?.toLanguageTag()
                )!!
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
        return "en-US"
    }

    fun applyActivityTitle(activity: Activity) {
        try {
            val activityInfo = activity.packageManager.getActivityInfo(
                activity.componentName,
                PackageManager.GET_META_DATA
            )
            // labelRes is 0 when the manifest entry declares no label resource, and then the
            // current title is left unchanged.
            val title = activityInfo.labelRes
            if (title != 0) {
                activity.setTitle(title)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.d(e)
        }
    }

    fun wrapWithLocale(context: Context): Context {
        val locale = Locale.forLanguageTag(getSavedLanguage(context))
        // This changes the JVM-wide default, so formatting anywhere in the process uses the saved
        // language from here on.
        Locale.setDefault(locale)

        val resources = context.resources
        val config = Configuration(resources.configuration)

        // Apply the app's night mode setting to the new configuration
        val prefs =
            PreferenceManager.getDefaultSharedPreferences(context)
        val useDark = prefs.getBoolean(
            context.getString(R.string.pref_key_theme_night_mode),
            false
        )
        // Clearing the night bits first lets the saved flag override the system's night mode: with
        // uiMode 0x21 and useDark false, masking gives 0x01 and or-ing NIGHT_NO gives 0x11.
        config.uiMode = config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        config.uiMode = config.uiMode or if (useDark) {
            Configuration.UI_MODE_NIGHT_YES
        } else {
            Configuration.UI_MODE_NIGHT_NO
        }
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
