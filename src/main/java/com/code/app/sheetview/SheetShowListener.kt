/*
 * When the dialog is shown, fully expands the bottom sheet if the sheet view is short.
 */
package com.code.app.sheetview

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class SheetShowListener(
    val sheet: SheetView,
    val dialog: BottomSheetDialog
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        val displayHeight = sheet.resources.displayMetrics.heightPixels
        // Uses integer half: a 1920 px display gives 960, so a 900 px sheet expands and a 1000 px
        // one keeps its default state.
        if (sheet.measuredHeight < displayHeight / 2) {
            // Expand fully when the sheet is shorter than half the screen.
            this.dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
