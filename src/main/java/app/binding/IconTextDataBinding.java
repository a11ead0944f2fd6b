/*
 * Binds a UsageItem to an icon-and-label row: the icon comes from its image resource through the
 * binding component's setImageRes, and the label from its message. setVariable and invalidateAll
 * set dirty bits 1 and 2 under the instance lock, and executeBindings reads, clears and applies
 * them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.model.UsageItem;

import instadownload.advanceddownloader.com.R;

public final class IconTextDataBinding extends IconTextBaseBinding {
    public long dirtyFlags = -1L;

    public IconTextDataBinding(View view, androidx.databinding.DataBindingComponent bindingComponent) {
        // Three slots, all found by tag: the root layout, the icon and the label.
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 3, null, null));
    }

    private IconTextDataBinding(View view, androidx.databinding.DataBindingComponent bindingComponent, Object[] views) {
        super(bindingComponent, view, (ImageView) views[1], (TextView) views[2]);
        // Construction fails without a binding component, because executeBindings needs it to set
        // the icon.
        ensureBindingComponentIsNotNull(BindingUtils.class);
        this.iconView.setTag(null);
        ((ConstraintLayout) views[0]).setTag(null);
        this.labelView.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // Replaces the initial -1 with bit 2, so the first pass runs even before an item is set.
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
        // Any variableId is accepted. An object that is not a UsageItem throws ClassCastException.
        this.iconState = (UsageItem) variable;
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
        UsageItem state = this.iconState;
        long changed = flags & 3L;
        int imageRes;
        String message;
        // A null item maps to resource 0 and a null message; both are still applied, so the row is
        // reset.
        if (changed != 0L && state != null) {
            imageRes = state.getImageRes();
            message = state.getMessage();
        } else {
            imageRes = 0;
            message = null;
        }
        if (changed != 0L) {
            Integer imageResValue = imageRes;
            mBindingComponent.getDataBindingUtils().setImageRes(this.iconView, imageResValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelView, message);
        }
    }
}
