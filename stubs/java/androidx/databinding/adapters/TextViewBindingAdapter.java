// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter of the data binding library
// androidx.databinding:databinding-adapters (not served here). Only setText, which the bindings
// call for a bound text: the text is set only when it differs from what the view shows.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        CharSequence shown = view.getText();
        boolean bothEmpty = TextUtils.isEmpty(text) && TextUtils.isEmpty(shown);
        if (bothEmpty || (text != null && shown != null && TextUtils.equals(text, shown)
                && text.getClass() == shown.getClass())) {
            return;
        }
        view.setText(text);
    }
}
