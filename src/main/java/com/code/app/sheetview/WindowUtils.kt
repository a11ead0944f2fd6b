/*
 * Converts dp to pixels with the system density, and lets a window draw edge to edge behind
 * transparent system bars.
 */
package com.code.app.sheetview

import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

fun Float.dpToPx(): Int {
    // Truncates toward zero: 10.5 dp at density 2.75 gives 28.875, returned as 28.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

fun makeWindowTransparent(window: Window) {
    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
    window.attributes = window.attributes.apply {
        // Clears the translucent bar flags, because the bar colors set below only apply when these
        // flags are off.
        flags = flags and (
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                ).inv()
    }
    window.statusBarColor     = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        window.isNavigationBarContrastEnforced = false
    }
}
