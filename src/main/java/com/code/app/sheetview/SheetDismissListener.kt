/*
 * Passes the dismiss and the sheet's fromUser flag to its listener once, then clears that
 * listener.
 */
package com.code.app.sheetview

import android.content.DialogInterface

class SheetDismissListener(
    val sheet: SheetView
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        sheet.dismissListener?.invoke(dialog, sheet.fromUser)
        sheet.dismissListener = null
    }
}
