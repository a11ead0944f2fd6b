/*
 * Holds the source image view a, the internal image b and its container c, plus two flags that the
 * l_2, m_2 and n_2 callbacks read and clear. c() sizes and places b and c over the on-screen part
 * of a, and a() builds the transition that m_2 runs. e selects a 250 ms duration over 200 ms in
 * both.
 */
package com.stfalcon.imageviewer.viewer.view

import android.graphics.Rect
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.transition.AutoTransition
import extensions.TransitionListener
import extensions.hasVisibleRect
import extensions.setMargins
import extensions.setSize

internal class p(
    val a: ImageView?,
    internalImage: ImageView,
    internalImageContainer: FrameLayout
) {

    val b: ImageView = internalImage
    val c: FrameLayout = internalImageContainer

    var e: Boolean = false
    var d: Boolean = false

    /**
     * The 250 or 200 ms duration matches the one c() uses; onEnd goes into the listener's first
     * callback, and the other four are left null.
     */
    fun a(onEnd: () -> Unit): AutoTransition {
        val transition = AutoTransition()
        transition.setDuration(if (e) 250L else 200L)
        transition.setInterpolator(DecelerateInterpolator())

        val listener = TransitionListener({ onEnd() }, null, null, null, null)
        transition.addListener(listener)

        return transition
    }

    /**
     * Throws if c has no parent or its parent is not a ViewGroup.
     */
    fun b(): ViewGroup {
        return c.parent as ViewGroup
    }

    fun c() {
        // Without a source view, nothing is positioned or animated.
        if (a == null) {
            return
        }

        if (a.hasVisibleRect()) {
            val visibleRect = Rect()
            a.getLocalVisibleRect(visibleRect)
            b.setSize(a.width, a.height)
            // b takes the full size of a, and negative left and top margins push the clipped part
            // outside c. For example, if the top 40 px of a are off screen, the local rect top is
            // 40 and b's top margin becomes -40.
            b.setMargins(-visibleRect.left, -visibleRect.top, null, null)

            val imageBounds = Rect()
            a.getGlobalVisibleRect(imageBounds)

            val width = imageBounds.width()
            val height = imageBounds.height()

            // c matches the on-screen size of a and is placed at its window position, with the
            // rect's right and bottom edges passed as the third and fourth margins.
            c.setSize(width, height)
            c.setMargins(
                imageBounds.left,
                imageBounds.top,
                imageBounds.right,
                imageBounds.bottom
            )
        }

        // Runs even when a has no visible rect, animating the parent of c back to zero vertical
        // offset.
        this.b().animate()
            .translationY(0.0f)
            .setDuration(if (e) 250L else 200L)
            .start()
    }
}
