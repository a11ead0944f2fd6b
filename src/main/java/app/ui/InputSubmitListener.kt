/*
 * When the keyboard's Done action fires, sends the trimmed text to the callback and dismisses the
 * dialog held in the first array slot.
 */
package app.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class InputSubmitListener(
    private val dialogs: Array<AlertDialog?>,
    private val callback: Function1<String, Unit>?,
    private val input: EditText,
) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false
        }

        // While the slot is null, Done is consumed but nothing is sent.
        val dialog = dialogs[0]

        if (dialog != null) {
            callback?.invoke(input.text.toString().trim { it <= ' ' })

            dialogs[0]?.dismiss()
        }

        return true
    }
}
