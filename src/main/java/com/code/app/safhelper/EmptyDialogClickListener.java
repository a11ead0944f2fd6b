/*
 * Dialog click listener whose onClick ignores both the dialog and the index of the clicked button.
 */
package com.code.app.safhelper;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
