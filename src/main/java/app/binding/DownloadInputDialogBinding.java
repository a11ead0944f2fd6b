// Written by hand in the shape of the ViewBinding class that the Android build generates from
// res/layout/dialog_download_input.xml (no view-binding generator runs in this build).
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.code.app.view.download.DownloadInputView;
import instadownload.advanceddownloader.com.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * A binding over dialog_download_input whose root view is itself the DownloadInputView; it keeps
 * that root plus the three child controls found by id.
 */
public final class DownloadInputDialogBinding implements ViewBinding {
  @NonNull
  private final DownloadInputView rootView;

  /**
   * The same object as rootView, since bind passes the root for both.
   */
  @NonNull
  public final DownloadInputView inputView;

  @NonNull
  public final Button btnDownload;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final ImageButton ibSettings;

  private DownloadInputDialogBinding(@NonNull DownloadInputView rootView, @NonNull DownloadInputView inputView, @NonNull Button btnDownload, @NonNull Button btnSignIn, @NonNull ImageButton ibSettings) {
    this.rootView = rootView;
    this.inputView = inputView;
    this.btnDownload = btnDownload;
    this.btnSignIn = btnSignIn;
    this.ibSettings = ibSettings;
  }

  @Override
  @NonNull
  public DownloadInputView getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadInputDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadInputDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still lets a given parent supply the root's layout params; the
    // root is then added by hand only when attachToParent is true. The one-argument inflate passes
    // a null parent and false, so addView is never reached from there.
    View root = inflater.inflate(R.layout.dialog_download_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadInputDialogBinding bind(@NonNull View rootView) {
    // The id of the view that is missing; the same error as the generated code gives.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first view not
    // found, checked in the order btnDownload, btnSignIn, ibSettings. For example, if btnSignIn is
    // absent, id is R.id.btnSignIn and ibSettings is never searched.
    missingId: {
      id = R.id.btnDownload;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.ibSettings;
      ImageButton ibSettings = ViewBindings.findChildViewById(rootView, id);
      if (ibSettings == null) {
        break missingId;
      }

      // The root is cast to DownloadInputView, so a layout with any other root type throws
      // ClassCastException here.
      return new DownloadInputDialogBinding((DownloadInputView) rootView, (DownloadInputView) rootView, btnDownload, btnSignIn, ibSettings);
    }
    // getResourceName turns the id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
