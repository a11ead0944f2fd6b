// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here.
// The SDK singleton. initializeSdk marks it initialized; it has no ads to serve.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private boolean initialized;

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public boolean isInitialized() { return initialized; }

    public void setMediationProvider(String provider) {}

    public void initializeSdk() { initialized = true; }
}
