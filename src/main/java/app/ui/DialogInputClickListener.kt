/*
 * Passes the input text, trimmed of characters up to space, to the callback on any dialog button
 * click.
 */
package app.ui

import android.content.DialogInterface
import android.widget.EditText

class DialogInputClickListener(
    private val callback: Function1<String, Unit>?,
    private val input: EditText,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback?.invoke(input.text.toString().trim { it <= ' ' })
    }
}
