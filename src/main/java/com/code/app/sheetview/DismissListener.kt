/*
 * Forwards a dialog dismiss to the owner's stored listener, then clears that listener so it fires
 * once; kind 0 casts owner to SheetView and passes fromUser, and other kinds cast it to
 * AlertBuilder.
 */
package com.code.app.sheetview

import alert.AlertBuilder
import android.content.DialogInterface

class DismissListener(
    val owner: Any?,
    val kind: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (this.kind) {
            0 -> {
                val obj = owner as SheetView
                obj.dismissListener?.invoke(dialog, obj.fromUser)
                obj.dismissListener = null
            }
            else -> {
                val builder = owner as AlertBuilder
                builder.dismissListener?.onDismiss(dialog)
                builder.dismissListener = null
            }
        }
    }
}
