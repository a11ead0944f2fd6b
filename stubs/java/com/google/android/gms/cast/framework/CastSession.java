// Stand-in for the Google Cast framework (play-services-cast-framework), which is not served here.
// Plain: no Cast devices are ever found, so no session is ever started.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private double volume = 1.0;

    public double getVolume() { return volume; }

    public void setVolume(double volume) { this.volume = volume; }

    public RemoteMediaClient getRemoteMediaClient() { return null; }

    public boolean isConnected() { return false; }
}
