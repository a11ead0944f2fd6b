// Written by hand in the shape of the ViewBinding class that the Android build generates from
// res/layout/layout_input_list.xml (no view-binding generator runs in this build).
package instadownload.advanceddownloader.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import instadownload.advanceddownloader.com.R;

/**
 * An editable list in a dialog (the trusted-hostnames setting): the input and its add button,
 * the list, and the included empty-list message.
 */
public final class LayoutInputListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final ImageButton ibAdd;

  @NonNull
  public final LayoutEmptyMessageBinding incEmptyList;

  @NonNull
  public final RecyclerView listView;

  private LayoutInputListBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etInput,
      @NonNull ImageButton ibAdd, @NonNull LayoutEmptyMessageBinding incEmptyList,
      @NonNull RecyclerView listView) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.ibAdd = ibAdd;
    this.incEmptyList = incEmptyList;
    this.listView = listView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInputListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInputListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_input_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInputListBinding bind(@NonNull View rootView) {
    // The id of the view that is missing; the same error as the generated code gives.
    int id;
    missingId: {
      id = R.id.etInput;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.ibAdd;
      ImageButton ibAdd = ViewBindings.findChildViewById(rootView, id);
      if (ibAdd == null) {
        break missingId;
      }

      id = R.id.incEmptyList;
      View incEmptyList = ViewBindings.findChildViewById(rootView, id);
      if (incEmptyList == null) {
        break missingId;
      }
      LayoutEmptyMessageBinding binding_incEmptyList = LayoutEmptyMessageBinding.bind(incEmptyList);

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      return new LayoutInputListBinding((ConstraintLayout) rootView, etInput, ibAdd,
          binding_incEmptyList, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
