// Written by hand in the shape of the ViewBinding class that the Android build generates from
// res/layout/promotion_banner.xml (no view-binding generator runs in this build).
package instadownload.advanceddownloader.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.code.app.easybanner.view.BannerViewPager;
import instadownload.advanceddownloader.com.R;

/**
 * The banner pages of a promotion dialog: the pager and the container the dialog shows.
 */
public final class PromotionBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BannerViewPager bannerView;

  @NonNull
  public final FrameLayout container;

  private PromotionBannerBinding(@NonNull FrameLayout rootView, @NonNull BannerViewPager bannerView,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromotionBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromotionBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the FrameLayout root is returned; it is added to the parent by hand
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.promotion_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromotionBannerBinding bind(@NonNull View rootView) {
    // Only bannerView is looked up, so a single check with an early throw replaces the labeled
    // block the other bindings use.
    int id = R.id.bannerView;
    BannerViewPager bannerView = ViewBindings.findChildViewById(rootView, id);
    if (bannerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // container is not looked up by id: it is the root itself, so container and getRoot() return
    // the same FrameLayout, and the cast throws ClassCastException if the root is another type.
    FrameLayout container = (FrameLayout) rootView;
    return new PromotionBannerBinding(container, bannerView, container);
  }
}
