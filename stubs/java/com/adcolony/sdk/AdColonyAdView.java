// Stand-in for the AdColony SDK (com.adcolony:sdk), which is not served here.
// A banner view; the stand-in never fills one.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context) { super(context); }

    public boolean destroy() { return true; }
}
