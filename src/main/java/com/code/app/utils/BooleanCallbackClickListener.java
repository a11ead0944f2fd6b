package com.code.app.utils;

import android.content.DialogInterface;

import function.SingleArgFunction;

/**
 * Passes false to the callback on every click, whichever button was pressed. A null callback is
 * ignored.
 */
public final class BooleanCallbackClickListener implements DialogInterface.OnClickListener {
    public final SingleArgFunction callback;

    public BooleanCallbackClickListener(BooleanCallback callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        SingleArgFunction callback = this.callback;
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
    }
}
