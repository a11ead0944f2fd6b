// Stand-in for the AdColony SDK (com.adcolony:sdk), which is not served here.
// A full-screen ad; the stand-in never fills one.
package com.adcolony.sdk;

public abstract class AdColonyInterstitial {
    public abstract boolean isExpired();

    public abstract boolean show();
}
