package app.ui

import android.app.Activity
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import instadownload.advanceddownloader.com.R

/**
 * Dialog helpers of the screens.
 */
object DialogUtils {

    /**
     * A dialog with a title, a message and one text field (prefilled with [value], the given
     * input type and hint); OK hands the trimmed text to [callback], Cancel closes it. Nothing is
     * shown without an activity.
     */
    @JvmStatic
    fun showInputDialog(
        activity: Activity?,
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        @StringRes hintRes: Int,
        inputType: Int,
        value: String?,
        callback: ((String) -> Unit)?
    ): AlertDialog? {
        if (activity == null || activity.isFinishing) return null
        val input = EditText(activity)
        input.inputType = if (inputType != 0) inputType else InputType.TYPE_CLASS_TEXT
        input.setHint(hintRes)
        input.setSingleLine(true)
        input.setText(value)
        input.setSelection(input.text.length)
        val padding = (activity.resources.displayMetrics.density * 20).toInt()
        val container = FrameLayout(activity)
        container.setPadding(padding, 0, padding, 0)
        container.addView(input, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return AlertDialog.Builder(activity, R.style.AppTheme_Alert)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setView(container)
            .setPositiveButton(android.R.string.ok, DialogInputClickListener(callback, input))
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }
}
