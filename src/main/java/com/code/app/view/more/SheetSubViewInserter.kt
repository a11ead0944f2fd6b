/*
 * When invoked, adds the given view to a SheetView's container; a null container is skipped.
 */
package com.code.app.view.more

import android.view.View
import com.code.app.sheetview.SheetView

class SheetSubViewInserter(private val subView: View) : (SheetView) -> Unit {
    override fun invoke(sheetView: SheetView) {
        val container = sheetView.container
        container?.addView(subView)
    }
}
