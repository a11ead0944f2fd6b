/*
 * Expands the transition image to fill its container: it schedules hiding the source view, starts
 * a delayed transition on the container's parent that ends in n_2, then resets both views to full
 * size so the transition animates toward that layout.
 */
package com.stfalcon.imageviewer.viewer.view

import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionManager
import extensions.setMargins
import extensions.setSize

internal class m_2(
    val container: View,
    val transitioner: p,
    val location: IntArray,
    val onEnd: () -> Unit
) : Runnable {
    override fun run() {
        val container = container as ViewGroup
        val transitioner = transitioner
        val location = location
        val onEnd = onEnd

        if (transitioner.a != null) {
            // Hides the source image through o_2 50 ms later, after the transition has started.
            transitioner.a.postDelayed(o_2(transitioner.a), 50)
        }

        // Must run before the layout changes below, because beginDelayedTransition records the
        // current state and animates to whatever the next layout pass produces.
        TransitionManager.beginDelayedTransition(transitioner.b(), transitioner.a(n_2(transitioner, onEnd)))
        transitioner.c.setMargins(0, 0, 0, 0)
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the container and the image both fill
        // their parents.
        transitioner.c.setSize(-1, -1)
        transitioner.b.setMargins(0, 0, 0, 0)
        transitioner.b.setSize(-1, -1)
        // location must hold at least four values, used as the left, top, right and bottom
        // margins; a shorter array throws.
        transitioner.b().setMargins(location[0], location[1], location[2], location[3])
        transitioner.c.requestLayout()
    }
}
