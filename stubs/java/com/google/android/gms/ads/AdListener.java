// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here.
// Events of a banner or native ad load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}
}
