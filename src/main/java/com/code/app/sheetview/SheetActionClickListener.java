/*
 * Dialog click listener that runs an optional no-argument callback, stored as the second item of a
 * Kotlin Pair, whichever button is clicked.
 */
package com.code.app.sheetview;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import kotlin.Pair;

public final class SheetActionClickListener implements DialogInterface.OnClickListener {
    public final Pair provider;

    public SheetActionClickListener(Pair pair) {
        this.provider = pair;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int state = SheetView.NONE;
        // A null second item means no action. A non-null value that is not a Function0 throws
        // ClassCastException here.
        Function0 noArgFunction = (Function0) this.provider.getSecond();
        if (noArgFunction != null) {
            noArgFunction.invoke();
        }
    }
}
