// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here.
// An ad request; it carries nothing the stand-in needs.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
