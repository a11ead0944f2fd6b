package com.code.app.safhelper

import android.view.View
import androidx.appcompat.app.d_2

class DismissClickListener(
    private val owner: SAFManager,
    private val dialog: d_2
) : View.OnClickListener {
    override fun onClick(v: View) {
        // onCancel is optional, and the dialog is dismissed either way.
        owner.onCancel?.invoke()
        dialog.dismiss()
    }
}
