// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), not served here.
// Reports are kept in memory (nothing leaves the device); sendUnsentReports marks them sent.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final List<Throwable> unsent = new ArrayList<>();
    private final List<Throwable> sent = new ArrayList<>();
    private boolean collectionEnabled = true;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        if (collectionEnabled) {
            unsent.add(throwable);
        }
    }

    public synchronized void sendUnsentReports() {
        sent.addAll(unsent);
        unsent.clear();
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** The exceptions recorded so far and not yet sent. */
    public synchronized List<Throwable> getUnsentReports() {
        return new ArrayList<>(unsent);
    }
}
