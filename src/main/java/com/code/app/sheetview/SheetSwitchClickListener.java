package com.code.app.sheetview;

import android.content.DialogInterface;

import app.function.NoArgFunction;
import tuple.ValuePair;

import java.io.Serializable;

/**
 * The action chooses the payload shape. 0 expects a ValuePair whose second item is the callback,
 * and any other value expects the callback itself.
 */
public final class SheetSwitchClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object payload;

    public SheetSwitchClickListener(Serializable serializable, int action) {
        this.action = action;
        this.payload = serializable;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                // A payload that does not match the action fails here with ClassCastException.
                ValuePair pair = (ValuePair) this.payload;
                int state = SheetView.NONE;
                NoArgFunction noArgFunction = (NoArgFunction) pair.second();
                if (noArgFunction != null) {
                    noArgFunction.invoke();
                }
                break;
            default:
                NoArgFunction noArgFunction2 = (NoArgFunction) this.payload;
                // A null callback is skipped silently.
                if (noArgFunction2 != null) {
                    noArgFunction2.invoke();
                    break;
                }
                break;
        }
    }
}
