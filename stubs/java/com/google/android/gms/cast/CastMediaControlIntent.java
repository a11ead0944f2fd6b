// Stand-in for the Google Cast framework (play-services-cast-framework), which is not served here.
// Plain: no Cast devices are ever found, so no session is ever started.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private CastMediaControlIntent() {}
}
