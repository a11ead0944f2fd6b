/*
 * Dialog click listener that takes an int index when built, but neither stores it nor reacts to
 * any click.
 */
package com.code.app.safhelper;

import android.content.DialogInterface;

public final class NoOpIndexedClickListener implements DialogInterface.OnClickListener {
    public NoOpIndexedClickListener(int index) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
