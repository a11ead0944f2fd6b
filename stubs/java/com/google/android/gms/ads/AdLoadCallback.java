// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here.
// Callback of a full-screen ad load.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
