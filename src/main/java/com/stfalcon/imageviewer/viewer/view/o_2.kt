/*
 * Makes the given image view invisible; m_2 posts it with a 50 ms delay.
 */
package com.stfalcon.imageviewer.viewer.view

import android.view.View
import android.widget.ImageView

internal class o_2(private val view: ImageView) : Runnable {

    override fun run() {
        view.visibility = View.INVISIBLE
    }
}
