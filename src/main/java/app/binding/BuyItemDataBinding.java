/*
 * Binds a BuyItem to a card row. The constructor locates the views; setVariable stores the item
 * and marks it dirty; executeBindings later writes its title and gems text. dirtyFlags uses bit 1
 * for a new item and bit 2 for a full invalidation, and every read or reset of it happens under
 * the instance lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.code.app.view.main.reward.model.BuyItem;

import instadownload.advanceddownloader.com.R;

public final class BuyItemDataBinding extends BuyItemBaseBinding {
    /**
     * Maps the redeem view's id to slot 3, for a view that is found by id rather than by a binding
     * tag.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public long dirtyFlags = -1L;

    static {
        viewIdMap.put(R.id.tvRedeem, 3);
    }

    public BuyItemDataBinding(View view, androidx.databinding.DataBindingComponent bindingComponent) {
        // Four slots: 0 is the root card, 1 the title, 2 the gems text and 3 the redeem view.
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 4, null, viewIdMap));
    }

    private BuyItemDataBinding(View view, androidx.databinding.DataBindingComponent bindingComponent, Object[] views) {
        // Slot 1 goes to titleView and slot 2 to gemsView through the base constructor's argument
        // order.
        super(bindingComponent, view, (TextView) views[1], (TextView) views[2]);
        TextView redeemView = (TextView) views[3];
        ((CardView) views[0]).setTag(null);
        // Clears the binding tags that mapBindings used to find these views.
        this.titleView.setTag(null);
        this.gemsView.setTag(null);
        // Lets DataBindingUtil.getBinding on the root return this binding.
        view.setTag(R.id.dataBinding, this);
        // Replaces the initial -1 with bit 2, so the first pass writes both texts even before an
        // item is set.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No bound field is observable, so no field change needs a rebind.
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Any variableId is accepted. An object that is not a BuyItem throws ClassCastException.
        this.item = (BuyItem) variable;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyChange();
        requestRebind();
        return true;
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        BuyItem buyItem = this.item;
        // Example: flags is 2 after invalidateAll, 1 after setVariable and 3 after both; any of
        // these makes changed nonzero.
        long changed = flags & 3L;
        String gems;
        String titleText;
        // A null item still leads to setText with nulls below, so both texts are cleared.
        if (changed != 0L && buyItem != null) {
            gems = buyItem.getGems(getRoot().getContext());
            titleText = buyItem.getTitleText(getRoot().getContext());
        } else {
            gems = null;
            titleText = null;
        }
        if (changed != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gemsView, gems);
        }
    }
}
