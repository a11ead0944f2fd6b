package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.more.MoreMenuItem;

/**
 * Views of a More-tab row (list_item_more): icon, badge, subtitle and title. Only menuItem changes
 * after construction.
 */
public abstract class MoreItemBindingBase extends ViewDataBinding {
    public final ImageView icon;
    public final TextView badge;
    public final TextView subtitle;
    public final TextView title;
    public MoreMenuItem menuItem;

    public MoreItemBindingBase(Object obj, View view, ImageView icon, TextView badge, TextView subtitle,
            TextView title) {
        super(obj, view, 0);
        this.icon = icon;
        this.badge = badge;
        this.subtitle = subtitle;
        this.title = title;
    }

    public abstract void setMenuItem(MoreMenuItem menuItem);
}
