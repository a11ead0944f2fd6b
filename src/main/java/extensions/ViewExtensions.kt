package extensions

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Sets the margins that are given; a null keeps the current value. Needs MarginLayoutParams.
 */
fun View.setMargins(left: Int?, top: Int?, right: Int?, bottom: Int?) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        left ?: params.leftMargin,
        top ?: params.topMargin,
        right ?: params.rightMargin,
        bottom ?: params.bottomMargin
    )
    layoutParams = params
}

/**
 * Sets the layout width and height (MATCH_PARENT is -1).
 */
fun View.setSize(width: Int, height: Int) {
    val params = layoutParams ?: return
    params.width = width
    params.height = height
    layoutParams = params
}

/**
 * True when some part of the view is on screen.
 */
fun View.hasVisibleRect(): Boolean = getLocalVisibleRect(Rect())
