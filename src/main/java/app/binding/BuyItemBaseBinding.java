/*
 * Base binding for a purchasable item row, holding the BuyItem and its title and gems text views.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.main.reward.model.BuyItem;

public abstract class BuyItemBaseBinding extends ViewDataBinding {
    public BuyItem item;
    public final TextView gemsView;
    public final TextView titleView;

    /**
     * The first text view becomes titleView and the second becomes gemsView, in that order.
     */
    public BuyItemBaseBinding(Object obj, View view, TextView textView, TextView textView2) {
        super(obj, view, 0);
        this.titleView = textView;
        this.gemsView = textView2;
    }
}
