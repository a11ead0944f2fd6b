/*
 * Binds the redeem confirmation layout's three text views to a BuyItem and a Reward. Each setter
 * stores its value, sets a dirty bit and requests a rebind. executeBindings then takes and clears
 * the bits under the lock and recomputes all three texts from whatever values are current.
 */
package binding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.code.app.view.main.reward.model.BuyItem;
import com.code.app.view.main.reward.model.Reward;

import instadownload.advanceddownloader.com.R;

/**
 * Written by hand in the shape of the data binding of res/layout/fragment_redeem_confirmation.xml:
 * variable 1 ("model") is the offer to redeem, variable 2 ("reward") the user's reward; it shows
 * the ad-free days the offer adds, the new end date and the gems it costs.
 */
public class RedeemConfirmationBinding extends ViewDataBinding {
    /**
     * Maps layout ids to the array indices 1 to 3 that mapBindings fills and the constructor reads
     * back.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.tvAdditionalDays, 1);
        viewIdMap.put(R.id.tvAdditionalEnd, 2);
        viewIdMap.put(R.id.tvDeductionGems, 3);
    }

    public final TextView additionalDaysView;
    public final TextView additionalEndView;
    public final TextView deductionGemsView;

    public BuyItem model;
    public Reward reward;

    /**
     * Bit 1: model changed, bit 2: reward changed, bit 4: full rebind.
     */
    private long dirtyFlags = -1L;

    public RedeemConfirmationBinding(View view, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 4, null, viewIdMap));
    }

    private RedeemConfirmationBinding(View view, @Nullable androidx.databinding.DataBindingComponent bindingComponent, Object[] views) {
        super(bindingComponent, view, 0);
        this.additionalDaysView = (TextView) views[1];
        this.additionalEndView = (TextView) views[2];
        this.deductionGemsView = (TextView) views[3];
        // Replaces the root's layout tag with this binding, so the binding can be looked up from
        // the root view.
        view.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // Starts with the full-rebind bit, so the first executeBindings fills the texts even if no
        // variable is ever set.
        invalidateAll();
    }

    public static RedeemConfirmationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RedeemConfirmationBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand, so attachToParent requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_redeem_confirmation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new RedeemConfirmationBinding(root, null);
    }

    public void setModel(@Nullable BuyItem model) {
        this.model = model;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyChange();
        requestRebind();
    }

    public void setReward(@Nullable Reward reward) {
        this.reward = reward;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyChange();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable ids other than 1 and 2 return false and leave the binding unchanged.
        if (variableId == 1) {
            setModel((BuyItem) variable);
            return true;
        }
        if (variableId == 2) {
            setReward((Reward) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No bound field is observable.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            // Reading and resetting under the same lock the setters use means a change made during
            // a rebind sets its bit again and is not lost.
            dirtyFlags = 0L;
        }
        // Any set bit redoes all three texts, since the bits are not told apart below.
        if (flags == 0L) {
            return;
        }
        Context context = getRoot().getContext();
        BuyItem item = model;
        Reward current = reward;
        String days = null;
        String end = null;
        String gems = null;
        // With no model, all three texts are set to null and the views are cleared.
        if (item != null) {
            days = item.getAdditionalAdsFree(context);
            gems = item.getDeductionGems(context);
            if (current != null) {
                // The end date needs both the offer and the current reward, so it stays empty
                // until a reward is set.
                end = item.getAdditionalAdsFreeEnd(context, current);
            }
        }
        TextViewBindingAdapter.setText(additionalDaysView, days);
        TextViewBindingAdapter.setText(additionalEndView, end);
        TextViewBindingAdapter.setText(deductionGemsView, gems);
    }
}
