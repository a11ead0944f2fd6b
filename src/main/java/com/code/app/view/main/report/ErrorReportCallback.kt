/*
 * Records exceptions in Firebase Crashlytics off the calling thread: report launches a GlobalScope
 * coroutine on the IO dispatcher and swallows any error, so the caller never blocks or fails.
 */
package com.code.app.view.main.report

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import reporting.ErrorReport

class ErrorReportCallback : ErrorReport {
    override fun report(exception: Exception) {
        val coroutineScope = GlobalScope
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The original exception stays the cause, and a message of "timeout" becomes
                    // "Manual exception: timeout".
                    val manualEx = Exception("Manual exception: ${exception.message}", exception)
                    FirebaseCrashlytics.getInstance().recordException(manualEx)
                } catch (e: Throwable) {
                    // Failures while reporting are ignored
                }
            }
        }
    }
}
