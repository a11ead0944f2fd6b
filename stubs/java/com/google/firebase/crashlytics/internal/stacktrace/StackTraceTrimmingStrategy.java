// Stand-in for Firebase Crashlytics' stack-trace trimming strategy (firebase-crashlytics), not served
// here: the interface a trimmed throwable's frames pass through (app.binding.ErrorDetail).
package com.google.firebase.crashlytics.internal.stacktrace;

public interface StackTraceTrimmingStrategy {
    StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace);
}
