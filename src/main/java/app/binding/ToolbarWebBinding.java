/*
 * Holds final references to a Toolbar and a WebView, set once by the constructor from views the
 * caller has already found.
 */
package app.binding;

import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ToolbarWebBinding {
    public final Toolbar toolbar;
    public final WebView webView;

    public ToolbarWebBinding(ConstraintLayout rootView, Toolbar toolbar, WebView webView) {
        this.toolbar = toolbar;
        this.webView = webView;
    }
}
