// Stand-in for Google Play services base (play-services-base), which is not served here.
// Plain: reports Play services as missing, so Cast is never offered.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** There is no Play services on this device: always SERVICE_MISSING. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
