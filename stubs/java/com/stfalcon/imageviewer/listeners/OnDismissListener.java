// Stand-in for StfalconImageViewer (JitPack-only, not served): told once the viewer has closed.
package com.stfalcon.imageviewer.listeners;

public interface OnDismissListener {
    void onDismiss();
}
