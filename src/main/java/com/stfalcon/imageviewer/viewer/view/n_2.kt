/*
 * Transition-end callback that clears d and calls onTransitionEnd, but only while e is false;
 * otherwise it does nothing.
 */
package com.stfalcon.imageviewer.viewer.view

internal class n_2(
    private val transitioner: p,
    private val onTransitionEnd: () -> Unit
) : () -> Unit {

    override fun invoke() {
        if (!transitioner.e) {
            transitioner.d = false
            onTransitionEnd()
        }
    }
}
