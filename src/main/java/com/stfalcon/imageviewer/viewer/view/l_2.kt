/*
 * Reveals the source image view a, queues onTransitionEnd on that view's message queue, and clears
 * the transitioner's d flag.
 */
package com.stfalcon.imageviewer.viewer.view

import android.view.View

internal class l_2(
    val transitioner: p,
    val onTransitionEnd: () -> Unit
) : () -> Unit {

    override fun invoke() {
        val transitioner = transitioner
        val onTransitionEnd = onTransitionEnd

        transitioner.a?.visibility = View.VISIBLE
        // If a is null nothing is posted, so onTransitionEnd never runs.
        transitioner.a?.post { onTransitionEnd() }
        transitioner.d = false
    }
}
