// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here.
// Lets the ad-unit stand-ins report no fill.
package com.applovin.mediation;

public final class NoFillAccess {
    private NoFillAccess() {}

    public static void report(String adUnitId, MaxAdListener listener) { NoFill.report(adUnitId, listener); }
}
