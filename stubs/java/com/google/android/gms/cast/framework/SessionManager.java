// Stand-in for the Google Cast framework (play-services-cast-framework), which is not served here.
// Plain: no Cast devices are ever found, so no session is ever started.
package com.google.android.gms.cast.framework;

public class SessionManager {
    /** No device is ever found, so there is never a current session. */
    public CastSession getCurrentCastSession() { return null; }
}
