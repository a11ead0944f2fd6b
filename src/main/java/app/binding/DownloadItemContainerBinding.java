/*
 * Binds a DownloadItem to a download row whose content is an included layout carrying its own
 * DownloadItemBaseBinding. This binding owns only the item. invalidateAll and hasPendingBindings
 * also cover the child, and executeBindings hands the item to the child with setDownloadItemState
 * before running the child's own bindings, so the child renders from the state its parent last
 * passed in.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.download.DownloadItem;
import com.code.app.view.download.DownloadItemViewContainer;

import instadownload.advanceddownloader.com.R;

public final class DownloadItemContainerBinding extends DownloadItemContainerBaseBinding {
    /**
     * Sized for three slots: the root container, the frame and the included binding.
     */
    public static final ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(3);
    public long dirtyFlags = -1L;
    public final DownloadItemBaseBinding itemContent;

    static {
        // The include inside the root view (group 0) goes to slot 2 and is inflated from this
        // layout id.
        String[] layoutNames = {"inc_download_item_content"};
        int[] indexes = {2};
        int[] layoutIds = {R.layout.inc_download_item_content};
        includedLayouts.layouts[0] = layoutNames;
        includedLayouts.indexes[0] = indexes;
        includedLayouts.layoutIds[0] = layoutIds;
    }

    public DownloadItemContainerBinding(View view, androidx.databinding.DataBindingComponent bindingComponent) {
        // No id map is passed, because every slot is found by a tag or an include.
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 3, includedLayouts, null));
    }

    private DownloadItemContainerBinding(View view, androidx.databinding.DataBindingComponent bindingComponent, Object[] views) {
        super(view, bindingComponent);
        Object frame = views[1];
        if (frame != null) {
            FrameLayout frameLayout = (FrameLayout) (View) frame;
        }
        ((DownloadItemViewContainer) views[0]).setTag(null);
        // Holds the child binding created for the include, not a view.
        this.itemContent = (DownloadItemBaseBinding) views[2];
        if (this.itemContent != null) {
            setContainedBinding(this.itemContent);
        }
        view.setTag(R.id.dataBinding, this);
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
        }
        // If the child still has pending work, the parent reports pending too.
        if (this.itemContent.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        // Also marks the child dirty, so a full refresh redraws its views instead of only handing
        // it the item again.
        this.itemContent.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Any variableId is accepted. An object that is not a DownloadItem throws
        // ClassCastException.
        this.downloadItem = (DownloadItem) variable;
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
        DownloadItem item = this.downloadItem;
        if ((flags & 3L) != 0L) {
            // Example: flags is 1 after setVariable and 2 after invalidateAll; either one passes
            // the current item on, null included.
            this.itemContent.setDownloadItemState(item);
        }
        // Runs on every pass, even when this binding was clean, so the child's own dirty state is
        // still flushed.
        executeBindingsOn(this.itemContent);
    }
}
