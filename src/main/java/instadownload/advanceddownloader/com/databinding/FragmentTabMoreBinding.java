/*
 * Inflates or wraps the More tab layout and hands back its toolbar and list as typed fields.
 * bind() looks up both children, throws a NullPointerException naming one that is missing, and
 * only then builds the binding, so every instance has both views set.
 */
package instadownload.advanceddownloader.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import instadownload.advanceddownloader.com.R;

/**
 * View binding of res/layout/fragment_tab_more.xml (the More tab): its toolbar and the list of
 * rows, written the way the view-binding generator writes it.
 */
public final class FragmentTabMoreBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final Toolbar toolbar;

    private FragmentTabMoreBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView listView,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.listView = listView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_tab_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTabMoreBinding bind(@NonNull View rootView) {
        // View.findViewById also matches rootView itself, unlike the findChildViewById lookups
        // used by the other bindings.
        RecyclerView listView = rootView.findViewById(R.id.listView);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (listView == null || toolbar == null) {
            // listView is tested first, so when both views are missing the message names listView;
            // toolbar is named only when listView was found.
            String missingId = rootView.getResources().getResourceName(listView == null ? R.id.listView : R.id.toolbar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Throws ClassCastException if the layout's root element is not a LinearLayout.
        return new FragmentTabMoreBinding((LinearLayout) rootView, listView, toolbar);
    }
}
