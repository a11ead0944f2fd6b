/*
 * Configures an alert with the next-image-option message and a single Got it button that has no
 * handler of its own. However the dialog is dismissed, the input view moves to its next image
 * option and show_next_image_prompt is saved as true.
 */
package com.code.app.view.download

import android.content.DialogInterface
import android.content.SharedPreferences
import androidx.core.content.edit
import alert.AlertBuilder
import instadownload.advanceddownloader.com.R

class NextImagePromptAlertBuilder(
    private val inputView: DownloadInputView,
    private val prefs: SharedPreferences
) : Function1<AlertBuilder, Unit> {
    override fun invoke(builder: AlertBuilder) {
        builder.messageRes = R.string.message_next_image_option
        builder.dismissListener = object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                inputView.moveToNextImageOption()
                prefs.edit {
                    putBoolean("show_next_image_prompt", true)
                }
            }
        }
        builder.positiveButton(R.string.btn_got_it, null)
    }
}
