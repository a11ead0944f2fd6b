/*
 * Runs the optional click callback, then marks the close as user-driven and dismisses the sheet's
 * dialog.
 */
package com.code.app.sheetview

import android.view.View

class SheetClickListener(
    val listener: ((View) -> Unit)?,
    val sheet: SheetView
) : View.OnClickListener {
    override fun onClick(v: View) {
        listener?.invoke(v)
        sheet.fromUser = true
        sheet.dialog?.dismiss()
    }
}
