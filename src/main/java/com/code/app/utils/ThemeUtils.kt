/*
 * Decides between night and day mode from the default shared preferences. Night mode must be
 * switched on, and when the time-range option is set, the current local time must also fall inside
 * the saved range. getThemeMode combines isNightModeEnabled and isNightTimeRange into an
 * AppCompatDelegate mode.
 */
package com.code.app.utils

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import instadownload.advanceddownloader.com.R
import java.util.Calendar

object ThemeUtils {

    /**
     * Returns only MODE_NIGHT_YES or MODE_NIGHT_NO, never a follow-system mode; a null context
     * counts as day.
     */
    fun getThemeMode(context: Context?): Int {
        if (context == null) return AppCompatDelegate.MODE_NIGHT_NO

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val isNightModeEnabled = isNightModeEnabled(context)
        val useNightTimeRange = prefs.getBoolean(
            context.getString(R.string.pref_key_theme_night_mode_use_time_range),
            false
        )

        return if (isNightModeEnabled) {
            if (!useNightTimeRange || isNightTimeRange(context)) {
                AppCompatDelegate.MODE_NIGHT_YES
            } else {
                AppCompatDelegate.MODE_NIGHT_NO
            }
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
    }

    fun isNightTimeRange(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        // Times become minutes since midnight, with 18:00 to 05:00 as the default range, that is
        // 1080 to 300.
        val startHour = prefs.getInt(context.getString(R.string.pref_key_theme_night_mode_time_range_start_hour), 18)
        val startMinute = prefs.getInt(context.getString(R.string.pref_key_theme_night_mode_time_range_start_minute), 0)
        val endHour = prefs.getInt(context.getString(R.string.pref_key_theme_night_mode_time_range_to_hour), 5)
        val endMinute = prefs.getInt(context.getString(R.string.pref_key_theme_night_mode_time_range_to_minute), 0)

        val nowCalendar = Calendar.getInstance()
        // Reads the hour and minute in the device's local time zone.
        val now = nowCalendar[Calendar.HOUR_OF_DAY] * 60 + nowCalendar[Calendar.MINUTE]

        val startTime = startHour * 60 + startMinute
        val endTime = endHour * 60 + endMinute

        // A range that does not wrap past midnight must contain the current time
        return if (startTime < endTime) {
            now in startTime..endTime
        } else {
            // Wrapping range with both bounds included. With the defaults, 23:30 (1410) and 04:00
            // (240) are inside and 12:00 (720) is not; equal start and end match every minute.
            startTime <= now || now <= endTime
        }
    }

    fun isNightModeEnabled(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean(context.getString(R.string.pref_key_theme_night_mode), false)
    }

    /**
     * Before the day/night switch recreates the activity: the new window fades in instead of
     * sliding, so the switch reads as one change of colours.
     */
    fun prepareThemeSwitch(activity: Activity) {
        activity.window?.setWindowAnimations(android.R.style.Animation_Dialog)
    }
}
