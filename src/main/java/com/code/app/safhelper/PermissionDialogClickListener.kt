/*
 * On click, asks the owner to open its picker for the activity and the optional path, then
 * dismisses the dialog.
 */
package com.code.app.safhelper

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

class PermissionDialogClickListener(
    private val owner: SAFManager,
    private val activity: FragmentActivity,
    private val path: String?,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.openPicker(activity, path)
        dialog.dismiss()
    }
}
