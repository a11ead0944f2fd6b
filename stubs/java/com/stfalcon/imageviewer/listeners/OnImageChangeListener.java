// Stand-in for StfalconImageViewer (JitPack-only, not served): told the new page on every swipe.
package com.stfalcon.imageviewer.listeners;

public interface OnImageChangeListener {
    void onImageChange(int position);
}
