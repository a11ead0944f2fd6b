// Written by hand in the shape of the ViewBinding class that the Android build generates from
// res/layout/dialog_bottom_layout.xml (no view-binding generator runs in this build).
package instadownload.advanceddownloader.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.code.app.sheetview.SheetView;
import instadownload.advanceddownloader.com.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class DialogBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final SheetView rootView;

  private DialogBottomLayoutBinding(@NonNull SheetView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SheetView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated against a parent so the sheet keeps the layout's own size (wrap_content height)
    // when BottomSheetDialog.setContentView adds it; without one it would get MATCH_PARENT.
    return inflate(inflater, new android.widget.FrameLayout(inflater.getContext()), false);
  }

  @NonNull
  public static DialogBottomLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_bottom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new DialogBottomLayoutBinding((SheetView) rootView);
  }
}
