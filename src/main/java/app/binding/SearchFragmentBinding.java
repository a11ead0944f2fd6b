/*
 * Holds final references to a search screen's root ConstraintLayout, its search text input and the
 * binding of an included layout, all assigned once in the constructor.
 */
package app.binding;

import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class SearchFragmentBinding {
    public final ConstraintLayout root;
    public final EditText searchInput;
    public final androidx.viewbinding.ViewBinding includedLayout;

    public SearchFragmentBinding(ConstraintLayout rootView, EditText searchInput, ImageButton clearButton,
            androidx.viewbinding.ViewBinding includedLayout, RecyclerView resultsView) {
        this.root = rootView;
        this.searchInput = searchInput;
        this.includedLayout = includedLayout;
    }
}
