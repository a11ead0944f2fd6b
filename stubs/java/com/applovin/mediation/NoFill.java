// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here.
// The only answer the stand-in gives to a load: no fill, posted on the main thread.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

final class NoFill implements MaxError {
    private NoFill() {}

    public int getCode() { return 204; }

    public String getMessage() { return "No fill: ads are not available in this build"; }

    static void report(final String adUnitId, final MaxAdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(adUnitId, new NoFill()));
    }
}
