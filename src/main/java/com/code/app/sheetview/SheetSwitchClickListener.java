/*
 * Dialog click listener that uses an action code, fixed when it is built, to decide where the
 * callback sits in its payload. It then invokes that no-argument callback if it is present,
 * whichever button was clicked.
 */
package com.code.app.sheetview;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import kotlin.Pair;

import java.io.Serializable;

/**
 * The action chooses the payload shape. 0 expects a Pair whose second item is the callback,
 * and any other value expects the callback itself.
 */
public final class SheetSwitchClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object payload;

    /**
     * Any Object is accepted, but its shape must match the action code, or onClick throws
     * ClassCastException.
     */
    public SheetSwitchClickListener(Object serializable, int action) {
        this.action = action;
        this.payload = serializable;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                // With action 0, a null payload throws NullPointerException at getSecond, while a
                // null second item is simply skipped.
                Pair pair = (Pair) this.payload;
                int state = SheetView.NONE;
                Function0 noArgFunction = (Function0) pair.getSecond();
                if (noArgFunction != null) {
                    noArgFunction.invoke();
                }
                break;
            default:
                // Any nonzero action, for example 1 or -1, reaches this branch and treats the
                // payload as the callback; a null payload does nothing.
                Function0 noArgFunction2 = (Function0) this.payload;
                if (noArgFunction2 != null) {
                    noArgFunction2.invoke();
                    break;
                }
                break;
        }
    }
}
