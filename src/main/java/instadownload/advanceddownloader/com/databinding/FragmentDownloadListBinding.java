// Written by hand in the shape of the ViewBinding class that the Android build generates from
// res/layout/fragment_download_list.xml (no view-binding generator runs in this build).
package instadownload.advanceddownloader.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.code.app.view.custom.RefreshLayout;
import instadownload.advanceddownloader.com.R;
import instadownload.advanceddownloader.com.databinding.LayoutEmptyMessageBinding;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds the download list screen: the toolbar, the input field with its three buttons, the
 * refreshable list, the location and low-space texts, an animation, an ad text and the included
 * empty-message block, all checked in bind() before the binding exists.
 */
public final class FragmentDownloadListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Held as the nested binding rather than a plain View, so callers reach the empty layout's ad
   * container, banner and message text through it.
   */
  @NonNull
  public final LayoutEmptyMessageBinding emptyLayout;

  @NonNull
  public final TextView downloadLocationView;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final ImageButton ibDownload;

  @NonNull
  public final ImageButton ibOpenApp;

  @NonNull
  public final ImageButton ibUsage;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final LottieAnimationView lottieGiftBox;

  @NonNull
  public final TextView lowSpaceView;

  @NonNull
  public final RefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAd;

  private FragmentDownloadListBinding(@NonNull CoordinatorLayout rootView, @NonNull LayoutEmptyMessageBinding emptyLayout, @NonNull TextView downloadLocationView, @NonNull EditText etInput, @NonNull ImageButton ibDownload, @NonNull ImageButton ibOpenApp, @NonNull ImageButton ibUsage, @NonNull RecyclerView listView, @NonNull LottieAnimationView lottieGiftBox, @NonNull TextView lowSpaceView, @NonNull RefreshLayout swipeRefreshLayout, @NonNull Toolbar toolbar, @NonNull TextView tvAd) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.downloadLocationView = downloadLocationView;
    this.etInput = etInput;
    this.ibDownload = ibDownload;
    this.ibOpenApp = ibOpenApp;
    this.ibUsage = ibUsage;
    this.listView = listView;
    this.lottieGiftBox = lottieGiftBox;
    this.lowSpaceView = lowSpaceView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.tvAd = tvAd;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_ attributes are not applied at inflation; the fragment
    // variant with a container keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this returns the CoordinatorLayout itself; when attachToParent is
    // true it is added to the parent below, which fails with NullPointerException if parent is
    // null.
    View root = inflater.inflate(R.layout.fragment_download_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadListBinding bind(@NonNull View rootView) {
    // The id of the view that is missing; the same error as the generated code gives.
    int id;
    // Twelve views are checked in field order and the block stops at the first one missing, so a
    // layout lacking both etInput and toolbar reports only etInput.
    missingId: {
      id = R.id.emptyLayout;
      // Looked up as a plain View because it is the root of an included layout; its exact type is
      // enforced by LayoutEmptyMessageBinding.bind.
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      // If the included layout lacks one of its own children, this call throws with that child's
      // id, for example adContainer, not emptyLayout, and none of the lookups below run.
      LayoutEmptyMessageBinding binding_emptyLayout = LayoutEmptyMessageBinding.bind(emptyLayout);

      id = R.id.downloadLocationView;
      TextView downloadLocationView = ViewBindings.findChildViewById(rootView, id);
      if (downloadLocationView == null) {
        break missingId;
      }

      id = R.id.etInput;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.ibDownload;
      ImageButton ibDownload = ViewBindings.findChildViewById(rootView, id);
      if (ibDownload == null) {
        break missingId;
      }

      id = R.id.ibOpenApp;
      ImageButton ibOpenApp = ViewBindings.findChildViewById(rootView, id);
      if (ibOpenApp == null) {
        break missingId;
      }

      id = R.id.ibUsage;
      ImageButton ibUsage = ViewBindings.findChildViewById(rootView, id);
      if (ibUsage == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.lottieGiftBox;
      LottieAnimationView lottieGiftBox = ViewBindings.findChildViewById(rootView, id);
      if (lottieGiftBox == null) {
        break missingId;
      }

      id = R.id.lowSpaceView;
      TextView lowSpaceView = ViewBindings.findChildViewById(rootView, id);
      if (lowSpaceView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      // findChildViewById returns whatever type the caller assigns to, so a view of another class
      // under this id fails with ClassCastException at this assignment instead of the missing-view
      // error.
      RefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAd;
      TextView tvAd = ViewBindings.findChildViewById(rootView, id);
      if (tvAd == null) {
        break missingId;
      }

      // The root cast requires the layout's root element to be a CoordinatorLayout; anything else
      // throws ClassCastException.
      return new FragmentDownloadListBinding((CoordinatorLayout) rootView, binding_emptyLayout, downloadLocationView, etInput, ibDownload, ibOpenApp, ibUsage, listView, lottieGiftBox, lowSpaceView, swipeRefreshLayout, toolbar, tvAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the first id not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
