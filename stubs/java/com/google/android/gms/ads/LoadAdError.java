// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here.
// The error a load reports; the stand-in reports only "no fill" (code 3).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill: ads are not available in this build");
    }
}
