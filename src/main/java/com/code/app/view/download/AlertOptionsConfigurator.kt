/*
 * Fills an alert builder with the next-image option message, one acknowledge button that has no
 * click handler, and a dismiss listener built from the input view and preferences.
 */
package com.code.app.view.download

import alert.AlertBuilder
import android.content.SharedPreferences
import instadownload.advanceddownloader.com.R

class AlertOptionsConfigurator(
    private val inputView: DownloadInputView,
    private val prefs: SharedPreferences
) : (AlertBuilder) -> Unit {

    override fun invoke(builder: AlertBuilder) {
        builder.apply {
            messageRes = R.string.message_next_image_option
            dismissListener = DownloadInputDismissSecondary(inputView, prefs)
            positiveButton(R.string.btn_got_it, null)
        }
    }
}
