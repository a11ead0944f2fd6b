// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here.
// A loaded ad; the stand-in never loads one.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
