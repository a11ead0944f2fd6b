/*
 * Dialog click handler that thanks the user and then, depending on the review5 setting of
 * AppConfig, either opens feedback or shares the app, finally reporting true to the optional
 * callback. In feedback mode it counts clicks in the passed preferences and, once the count
 * reaches reviewFbk, marks rating as done in the default preferences instead.
 */
package com.code.app.utils

import android.app.Activity
import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.Toast
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import ui.ActivityUtils
import com.code.app.view.more.AppShareUtils
import com.code.domain.app.model.AppConfig
import instadownload.advanceddownloader.com.R

class RatingFeedbackListener(
    val context: Activity,
    val configs: AppConfig,
    val prefs: SharedPreferences,
    val callback: ((Boolean) -> Unit)?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Thank you
        ActivityUtils.showToast(
            context,
            R.string.rating_thank_you,
            Toast.LENGTH_LONG
        )
        if (configs.review5) {
            // Send feedback
            var feedbackCount = prefs.getInt("KEY_RATE_FEEDBACK_COUNT", 0)
            // Example: with reviewFbk 3 and a stored count of 2, the incremented 3 reaches the
            // limit, so the done flags are written and the count is not stored; a reviewFbk of 0
            // or 1 marks done on the first click.
            feedbackCount++
            if (feedbackCount >= configs.reviewFbk) {
                PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit {
                    putBoolean("KEY_RATE_DONE", true)
                    putInt(
                        "KEY_RATE_APP_VERSION",
                        2306240
                    )
                }
            } else {
                prefs.edit {
                    putInt("KEY_RATE_FEEDBACK_COUNT", feedbackCount)
                }
            }
            AppShareUtils.sendFeedback(context)
        } else {
            // Share
            AppShareUtils.shareApp(context)
        }
        callback?.invoke(true)
    }

}
