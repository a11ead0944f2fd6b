// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here.
// The container that a native ad's asset views are registered with; it keeps the references.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View mediaView, headlineView, bodyView, iconView, callToActionView, adChoicesView, starRatingView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) { super(context); }

    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setMediaView(MediaView view) { mediaView = view; }

    public void setHeadlineView(View view) { headlineView = view; }

    public void setBodyView(View view) { bodyView = view; }

    public void setIconView(View view) { iconView = view; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public void setAdChoicesView(AdChoicesView view) { adChoicesView = view; }

    public void setStarRatingView(View view) { starRatingView = view; }

    public void setNativeAd(NativeAd ad) { nativeAd = ad; }
}
