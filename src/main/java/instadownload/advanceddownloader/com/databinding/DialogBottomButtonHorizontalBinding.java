// Written by hand in the shape of the ViewBinding class that the Android build generates from
// res/layout/dialog_bottom_button_horizontal.xml (no view-binding generator runs in this build).
package instadownload.advanceddownloader.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import instadownload.advanceddownloader.com.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the icon and title of the horizontal bottom-dialog button row; it has the same shape as
 * the vertical row binding but looks up the Hoz ids in dialog_bottom_button_horizontal.
 */
public final class DialogBottomButtonHorizontalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIconHoz;

  @NonNull
  public final TextView tvTitleHoz;

  private DialogBottomButtonHorizontalBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIconHoz, @NonNull TextView tvTitleHoz) {
    this.rootView = rootView;
    this.ivIconHoz = ivIconHoz;
    this.tvTitleHoz = tvTitleHoz;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomButtonHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomButtonHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the row itself; when attachToParent is true
    // the parent also supplies the root's layout params.
    View root = inflater.inflate(R.layout.dialog_bottom_button_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomButtonHorizontalBinding bind(@NonNull View rootView) {
    // The id of the view that is missing; the same error as the generated code gives.
    int id;
    // id is set before each lookup, so after a break it still names the view that was not found;
    // e.g. if ivIconHoz exists but tvTitleHoz does not, the message is built from R.id.tvTitleHoz.
    missingId: {
      id = R.id.ivIconHoz;
      // findChildViewById searches only below rootView, so a root that itself carries this id does
      // not count as found.
      ImageView ivIconHoz = ViewBindings.findChildViewById(rootView, id);
      if (ivIconHoz == null) {
        break missingId;
      }

      id = R.id.tvTitleHoz;
      TextView tvTitleHoz = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleHoz == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a LinearLayout.
      return new DialogBottomButtonHorizontalBinding((LinearLayout) rootView, ivIconHoz, tvTitleHoz);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full package:type/entry name, so the message names the exact id
    // the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
