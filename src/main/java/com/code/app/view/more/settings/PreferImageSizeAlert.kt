/*
 * Fills an alert builder with the prefer-maximum-image-size title, a warning message formatted
 * with a fixed service name, and a got-it button that has no listener.
 */
package com.code.app.view.more.settings

import instadownload.advanceddownloader.com.R

  class PreferImageSizeAlert(private val fragment: SettingsActivity.SettingsFragment) :  Function1<alert.AlertBuilder, Unit> {
   override operator fun invoke(builder: alert.AlertBuilder) {
        builder.titleRes = R.string.pref_title_prefer_image_size_max
        builder.message = fragment.getString(R.string.message_warning_prefer_image_size_max, "Instagram")
        builder.positiveButton(R.string.btn_got_it, null)
}
}
