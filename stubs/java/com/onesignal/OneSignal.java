// Stand-in for the OneSignal SDK (com.onesignal:OneSignal), not served here. It keeps the context and
// the app id the app sets and, once it has both, starts as the SDK does: an app id that is not a
// OneSignal id (a UUID) is refused with an error in the log, a valid one is logged as started. No
// push notifications are received (there is no OneSignal server here).
package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class OneSignal {
    private static final String TAG = "OneSignal";

    private static Context appContext;
    private static String appId;

    private OneSignal() {
    }

    public static synchronized void initWithContext(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        start();
    }

    public static synchronized void setAppId(String newAppId) {
        appId = newAppId;
        start();
    }

    private static void start() {
        if (appContext == null || appId == null) {
            return;
        }
        try {
            UUID.fromString(appId);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "OneSignal AppId format is invalid: " + appId + "; push notifications stay off");
            return;
        }
        Log.i(TAG, "OneSignal started for app id " + appId);
    }
}
