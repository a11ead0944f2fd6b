/*
 * View click listener holding a BottomDialogExitConfirmation. Its onClick reads the default mode
 * and dereferences the held confirmation, which throws NullPointerException if the listener was
 * built with null.
 */
package com.code.app.sheetview;

import android.view.View;

public final class BottomDialogExitClickListener implements View.OnClickListener {
    public final BottomDialogExitConfirmation exitConfirmation;

    public BottomDialogExitClickListener(BottomDialogExitConfirmation bottomDialogExitConfirmation) {
        this.exitConfirmation = bottomDialogExitConfirmation;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = BottomDialogExitConfirmation.MODE_DEFAULT;
        this.exitConfirmation.getClass();
    }
}
