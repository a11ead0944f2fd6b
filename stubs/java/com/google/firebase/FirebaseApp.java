// Stand-in for Firebase App (com.google.firebase:firebase-common), which is not served here.
// Keeps the one app instance in memory; initializeApp records the options it is given. One default
// app per process: an app made for an earlier Application object (a host that starts the app
// several times in one JVM, as the tests do) is not this process's app, so it counts as not
// initialized.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        Context app = context.getApplicationContext();
        this.applicationContext = app != null ? app : context;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        forgetEarlierProcess();
        if (instance == null) {
            instance = new FirebaseApp(context, options);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        forgetEarlierProcess();
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    private static void forgetEarlierProcess() {
        Application current = ActivityThread.currentApplication();
        if (instance != null && current != null && instance.applicationContext != current) {
            instance = null;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
