package layout

import android.view.View
import android.view.ViewTreeObserver

// Calls back once per new measured width and unregisters itself once the width stops changing.
class LayoutSizeListener(val target: View, val callback: (View) -> Unit) :
    ViewTreeObserver.OnGlobalLayoutListener {

    var lastWidth: Int? = null

    override fun onGlobalLayout() {
        // A pass with an unchanged width removes the listener. On the first pass lastWidth is
        // null, so this never matches.
        if (lastWidth == target.measuredWidth) {
            target.viewTreeObserver.removeOnGlobalLayoutListener(this)
            return
        }

        // Zero-sized passes are ignored and leave lastWidth unchanged.
        if (target.measuredWidth > 0 && target.measuredHeight > 0) {
            if (lastWidth == null || lastWidth != target.measuredWidth) {
                lastWidth = target.measuredWidth
                callback(target)
            }
        }
    }
}
