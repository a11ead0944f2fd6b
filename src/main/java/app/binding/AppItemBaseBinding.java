/*
 * Base data binding for an app list row. It holds the App being shown and the icon, title,
 * developer and rating views that a subclass's layout supplies, and hands the root view to
 * ViewDataBinding with no observable fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.domain.app.model.App;

public abstract class AppItemBaseBinding extends ViewDataBinding {
    /**
     * Plain field that the concrete binding reads; assigning it here does not by itself schedule a
     * rebind.
     */
    public App app;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView developerView;
    public final TextView ratingView;

    public AppItemBaseBinding(Object obj, View view, ImageView iconView, TextView titleView, TextView developerView,
            TextView ratingView) {
        super(obj, view, 0);
        this.iconView = iconView;
        this.titleView = titleView;
        this.developerView = developerView;
        this.ratingView = ratingView;
    }
}
