// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here.
// A rewarded ad unit; every load answers no fill, so it is never ready.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.NoFillAccess;

public class MaxRewardedAd {
    private final String adUnitId;
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

    public void loadAd() { NoFillAccess.report(adUnitId, listener); }

    public boolean isReady() { return false; }

    public void showAd() {}

    public void destroy() { listener = null; }
}
