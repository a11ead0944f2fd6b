/*
 * Dismisses the sheet when the back key is released and consumes that event; every other key or
 * action is left unhandled.
 */
package com.code.app.sheetview

import android.content.DialogInterface
import android.view.KeyEvent

class SheetKeyListener(val sheet: SheetView) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_UP) {
            sheet.dismiss()
            return true
        }
        return false
    }
}
