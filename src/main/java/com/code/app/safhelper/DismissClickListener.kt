/*
 * On click, runs the owner's optional onCancel callback, then dismisses the dialog.
 */
package com.code.app.safhelper

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissClickListener(
    private val owner: SAFManager,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.onCancel?.invoke()
        dialog.dismiss()
    }
}
