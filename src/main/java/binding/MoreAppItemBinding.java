package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.code.app.view.more.MoreMenuItem;

import instadownload.advanceddownloader.com.R;

/**
 * Binding of the More tab's apps row (list_item_more_app). The row's MoreAppView fills its own
 * list of apps, so the bound menu item drives no view here.
 */
public class MoreAppItemBinding extends ViewDataBinding {
    public MoreMenuItem menuItem;
    public long dirtyFlags = -1L;

    public MoreAppItemBinding(View view, DataBindingComponent bindingComponent) {
        super(bindingComponent, view, 0);
        // The root carries the layout tag only; it is cleared once the binding is made.
        view.setTag(null);
        view.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        this.menuItem = (MoreMenuItem) variable;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyChange();
        requestRebind();
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }
}
