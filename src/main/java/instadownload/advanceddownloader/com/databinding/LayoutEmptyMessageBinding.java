// Written by hand in the shape of the ViewBinding class that the Android build generates from
// res/layout/layout_empty_message.xml (no view-binding generator runs in this build).
package instadownload.advanceddownloader.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.code.app.view.custom.EmptyMessageView;
import com.quatera.lib.DefaultBannerAdDisplayView;
import instadownload.advanceddownloader.com.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds the empty-list message view, which also holds an ad container and a banner;
 * FragmentDownloadListBinding and LayoutInputListBinding reach it by calling bind() on the root of
 * their include.
 */
public final class LayoutEmptyMessageBinding implements ViewBinding {
  @NonNull
  private final EmptyMessageView rootView;

  @NonNull
  public final FrameLayout adContainer;

  /**
   * A view type from the ad library; bind() checks that it exists and casts it, but does not
   * configure or load it.
   */
  @NonNull
  public final DefaultBannerAdDisplayView bannerMrec;

  @NonNull
  public final TextView tvEmptyMessage;

  private LayoutEmptyMessageBinding(@NonNull EmptyMessageView rootView, @NonNull FrameLayout adContainer, @NonNull DefaultBannerAdDisplayView bannerMrec, @NonNull TextView tvEmptyMessage) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.bannerMrec = bannerMrec;
    this.tvEmptyMessage = tvEmptyMessage;
  }

  @Override
  @NonNull
  public EmptyMessageView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmptyMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the EmptyMessageView itself; a null parent
    // with attachToParent true throws NullPointerException in addView.
    View root = inflater.inflate(R.layout.layout_empty_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmptyMessageBinding bind(@NonNull View rootView) {
    // The id of the view that is missing; the same error as the generated code gives.
    int id;
    // Children are checked in the order adContainer, bannerMrec, tvEmptyMessage; the first missing
    // one ends the block, and later ones are not looked up.
    missingId: {
      id = R.id.adContainer;
      // findChildViewById looks only below rootView, so each id must sit on a descendant, not on
      // the EmptyMessageView root.
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.bannerMrec;
      DefaultBannerAdDisplayView bannerMrec = ViewBindings.findChildViewById(rootView, id);
      if (bannerMrec == null) {
        break missingId;
      }

      id = R.id.tvEmptyMessage;
      TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      // When bound from an include, rootView is the included root, so the id on the include tag
      // must land on an EmptyMessageView or this cast throws ClassCastException.
      return new LayoutEmptyMessageBinding((EmptyMessageView) rootView, adContainer, bannerMrec, tvEmptyMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // This exception passes straight out of an enclosing binding's bind(), naming this layout's
    // child rather than the include.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
