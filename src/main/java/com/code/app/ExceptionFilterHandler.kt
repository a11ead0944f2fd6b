package com.code.app

import java.util.concurrent.TimeoutException

/**
 * Ignores a few known exceptions on specific threads and hands every other
 * uncaught exception to the previous handler.
 */
class ExceptionFilterHandler(
    @JvmField val mDelegate: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    /**
     * A filter needs both the thread name and the exception type to match; the same exception on
     * any other thread still passes through. With a null delegate, every exception is dropped.
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (thread.name == "FinalizerWatchdogDaemon" && throwable is TimeoutException) {
            return
        }
        if (thread.name == "OS_JOBSERVICE_BASE" && throwable is IllegalThreadStateException) {
            return
        }
        if (thread.name == "OSH_WritePrefs" && throwable is IllegalThreadStateException) {
            return
        }
        mDelegate?.uncaughtException(thread, throwable)
    }
}
