// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here.
// SDK start-up; the stand-in has nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {}
}
