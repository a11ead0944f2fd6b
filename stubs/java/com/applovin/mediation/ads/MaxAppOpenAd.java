// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here.
// An app-open ad unit; every load answers no fill, so it is never ready.
package com.applovin.mediation.ads;

import android.content.Context;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.NoFillAccess;

public class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAppOpenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public void loadAd() { NoFillAccess.report(adUnitId, listener); }

    public boolean isReady() { return false; }

    public void showAd(String placement) {}

    public void destroy() { listener = null; }
}
