package com.code.app.utils

import androidx.appcompat.app.AppCompatActivity

object NightModeUtils {

    /**
     * Applies the theme mode the settings now give (night mode, with its time range) to the
     * activity, the way BaseActivity does when it is created.
     */
    fun applyNightMode(activity: AppCompatActivity) {
        activity.delegate.localNightMode = ThemeUtils.getThemeMode(activity)
        activity.delegate.applyDayNight()
    }
}
