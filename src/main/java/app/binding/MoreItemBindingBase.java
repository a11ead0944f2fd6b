package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.code.app.view.more.MoreMenuItem;

/**
 * The binding base of a More-tab row (res/layout/list_item_more.xml, what data binding generates
 * as the layout's abstract binding): its four views and the bound menu item. MoreItemBinding
 * binds them.
 */
public abstract class MoreItemBindingBase extends ViewDataBinding {
    public final ImageView icon;
    public final TextView badge;
    public final TextView subtitle;
    public final TextView title;

    @Nullable
    protected MoreMenuItem menuItem;

    /**
     * The views are stored in the order icon, badge, subtitle, title.
     */
    protected MoreItemBindingBase(Object bindingComponent, View root, ImageView icon, TextView badge,
            TextView subtitle, TextView title) {
        super(bindingComponent, root, 0);
        this.icon = icon;
        this.badge = badge;
        this.subtitle = subtitle;
        this.title = title;
    }

    public abstract void setMenuItem(@Nullable MoreMenuItem menuItem);

    @Nullable
    public MoreMenuItem getMenuItem() {
        return menuItem;
    }
}
