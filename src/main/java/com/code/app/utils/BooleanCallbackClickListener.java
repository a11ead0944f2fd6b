/*
 * Dialog click listener that calls a one-argument callback with Boolean.FALSE whichever button was
 * pressed. A null callback means the click does nothing.
 */
package com.code.app.utils;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class BooleanCallbackClickListener implements DialogInterface.OnClickListener {
    public final Function1 callback;

    public BooleanCallbackClickListener(Function1 callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Function1 callback = this.callback;
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
    }
}
