/*
 * Base binding for an icon-and-label row that holds the UsageItem it displays along with its image
 * and text views.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.model.UsageItem;

public abstract class IconTextBaseBinding extends ViewDataBinding {
    public final ImageView iconView;
    public final TextView labelView;
    public UsageItem iconState;

    /**
     * The first view becomes iconView and the second becomes labelView.
     */
    public IconTextBaseBinding(Object obj, View view, ImageView iconView, TextView labelView) {
        super(obj, view, 0);
        this.iconView = iconView;
        this.labelView = labelView;
    }
}
