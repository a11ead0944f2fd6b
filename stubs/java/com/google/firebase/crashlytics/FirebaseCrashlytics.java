// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), not served here.
// Nothing leaves the device: each report is written to the log (tag FirebaseCrashlytics) and kept
// in memory until sendUnsentReports, which logs it as sent. As the library does when it starts, it
// puts its handler in front of the default uncaught-exception handler: a crash is recorded as a
// fatal report, then handed on to the handler that was there before.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    private final List<Throwable> unsent = new ArrayList<>();
    private final List<Throwable> sent = new ArrayList<>();
    private boolean collectionEnabled = true;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
            final FirebaseCrashlytics crashlytics = instance;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    crashlytics.record(throwable, true);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        record(throwable, false);
    }

    private synchronized void record(Throwable throwable, boolean fatal) {
        if (throwable == null || !collectionEnabled) {
            return;
        }
        Log.e(TAG, fatal ? "Crash recorded" : "Non-fatal exception recorded", throwable);
        unsent.add(throwable);
    }

    public synchronized void sendUnsentReports() {
        for (Throwable report : unsent) {
            Log.i(TAG, "Report sent: " + report);
        }
        sent.addAll(unsent);
        unsent.clear();
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

}
