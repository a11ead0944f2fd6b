// Stand-in for the OneSignal SDK (com.onesignal:OneSignal), not served here. It keeps the two values
// the app sets; no push notifications are received.
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private static Context appContext;
    private static String appId;

    private OneSignal() {
    }

    public static synchronized void initWithContext(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static synchronized void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }
}
