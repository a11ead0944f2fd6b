/*
 * Binds a Reward to the reward profile screen, writing its ads-free end title into gemView and its
 * total gems into totalGemsView. Of the nine view slots, 1 and 2 are found by tag and 3 to 8 by id
 * through viewIdMap; the app bar, gem layout and Lottie view are located but get no bound values.
 * setVariable and invalidateAll set dirty bits 1 and 2 under the lock, and executeBindings
 * consumes them.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.code.app.view.main.reward.model.Reward;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import instadownload.advanceddownloader.com.R;

public final class RewardDataBinding extends RewardBaseBinding {
    /**
     * Maps ids to slots for views that carry no binding tag; every slot must stay below the nine
     * passed to mapBindings.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public long dirtyFlags = -1L;

    static {
        viewIdMap.put(R.id.appBar, 3);
        viewIdMap.put(R.id.toolbar, 4);
        viewIdMap.put(R.id.gemView, 5);
        viewIdMap.put(R.id.lottieGem, 6);
        viewIdMap.put(R.id.btnRedeem, 7);
        viewIdMap.put(R.id.listView, 8);
    }

    public RewardDataBinding(View view, androidx.databinding.DataBindingComponent bindingComponent) {
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 9, null, viewIdMap));
    }

    private RewardDataBinding(View view, androidx.databinding.DataBindingComponent bindingComponent, Object[] views) {
        // Slot 7 is the redeem button, 8 the list, 4 the toolbar, 2 gemView and 1 totalGemsView.
        super(bindingComponent, view, (MaterialButton) views[7], (RecyclerView) views[8], (Toolbar) views[4],
                (TextView) views[2], (TextView) views[1]);
        AppBarLayout appBarLayout = (AppBarLayout) views[3];
        ConstraintLayout gemLayout = (ConstraintLayout) views[5];
        LottieAnimationView gemLottie = (LottieAnimationView) views[6];
        ((ConstraintLayout) views[0]).setTag(null);
        this.gemView.setTag(null);
        this.totalGemsView.setTag(null);
        // Lets DataBindingUtil.getBinding on the root return this binding.
        view.setTag(R.id.dataBinding, this);
        // Overwrites the initial -1 so that the first executeBindings runs with bit 2.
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
        // Any variableId is accepted. An object that is not a Reward throws ClassCastException.
        this.reward = (Reward) variable;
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
        Reward currentReward = this.reward;
        long changed = flags & 3L;
        String totalGems;
        String adsFreeEndTitle;
        // Both strings need a Context, taken from the root view.
        if (changed != 0L && currentReward != null) {
            totalGems = currentReward.getTotalGems(getRoot().getContext());
            adsFreeEndTitle = currentReward.getAdsFreeEndTitle(getRoot().getContext());
        } else {
            // With no reward the texts are set to null, which clears both views.
            totalGems = null;
            adsFreeEndTitle = null;
        }
        if (changed != 0L) {
            // gemView receives the ads-free end title, not the gem count; totalGemsView receives
            // the total.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gemView, adsFreeEndTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.totalGemsView, totalGems);
        }
    }
}
