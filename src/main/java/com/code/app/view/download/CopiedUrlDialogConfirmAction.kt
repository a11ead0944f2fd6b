/*
 * Dialog callback that ignores both the dialog and the boolean, and opens the fragment's URL
 * prefill dialog with the URL given at construction.
 */
package com.code.app.view.download

import android.content.DialogInterface

class CopiedUrlDialogConfirmAction(
    private val fragment: DownloadListFragment,
    private val copiedUrl: String
) :
    Function2<DialogInterface?, Boolean, Unit> {
    override fun invoke(dialog: DialogInterface?, confirmed: Boolean) {
        fragment.showUrlPrefillDialog(copiedUrl)
    }
}
