package display

import android.content.res.Resources

/**
 * This many density-independent pixels in pixels of the device's screen, rounded to the nearest
 * pixel.
 */
val Int.dp: Int
    get() = Math.round(this * Resources.getSystem().displayMetrics.density)
