package com.code.app.sheetview;

import android.content.DialogInterface;

import app.function.NoArgFunction;
import tuple.ValuePair;

/**
 * Runs the callback held as the pair's second element, whichever button was clicked.
 */
public final class SheetActionClickListener implements DialogInterface.OnClickListener {
    public final ValuePair provider;

    public SheetActionClickListener(ValuePair pair) {
        this.provider = pair;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int state = SheetView.NONE;
        NoArgFunction noArgFunction = (NoArgFunction) this.provider.second();
        // A null callback makes the click a no-op.
        if (noArgFunction != null) {
            noArgFunction.invoke();
        }
    }
}
