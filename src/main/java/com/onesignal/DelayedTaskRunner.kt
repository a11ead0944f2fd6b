package com.onesignal

import android.os.Handler
import android.os.Looper

/**
 * The app's "run this a little later on the main thread" helper. R8 moved it into one of
 * OneSignal's classes (callers named it com.onesignal.i3_2.n(delay, block)); it is the app's own
 * code, not part of OneSignal's API.
 */
object DelayedTaskRunner {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs [block] on the main thread after [delayMillis] milliseconds. */
    @JvmStatic
    fun runDelayed(delayMillis: Long, block: () -> Unit) {
        handler.postDelayed(block, delayMillis)
    }
}
