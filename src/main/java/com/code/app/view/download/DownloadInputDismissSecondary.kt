/*
 * On dialog dismissal, steps the input view back to its previous image option and then saves true
 * under show_next_image_prompt; the androidx edit extension applies asynchronously.
 */
package com.code.app.view.download

import android.content.DialogInterface
import android.content.SharedPreferences
import androidx.core.content.edit

class DownloadInputDismissSecondary(
    private val inputView: DownloadInputView,
    private val prefs: SharedPreferences
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        inputView.moveToPrevImageOption()
        prefs.edit {
            putBoolean("show_next_image_prompt", true)
        }
    }
}
