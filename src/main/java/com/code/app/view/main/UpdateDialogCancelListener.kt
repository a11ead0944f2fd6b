/*
 * Update dialog callback that ignores the dialog and shows the native exit ad only when remove is
 * false.
 */
package com.code.app.view.main

import android.content.DialogInterface

class UpdateDialogCancelListener(private val activity: MainActivity) :
    Function2<DialogInterface?, Boolean, Unit> {
    override fun invoke(dialog: DialogInterface?, remove: Boolean) {
        if (!remove) {
            activity.adManager.get().showNativeExitAd()
        }
    }
}
