// Stand-in for Google Play services base (play-services-base), which is not served here.
// Plain: reports Play services as missing, so Cast is never offered.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {}
}
