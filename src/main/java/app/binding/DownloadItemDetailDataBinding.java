/*
 * Binds a DownloadItem's DownloadUpdate to a detail panel showing a thumbnail, caption, file name,
 * source, size and url. setVariable stores the item and sets dirty bit 1, and invalidateAll sets
 * bit 2. executeBindings reads and clears those bits under the instance lock, then writes every
 * view. Inside executeBindings the local flags gain extra bits that record the branch taken: 0x10
 * or 0x20 for a non-image or an image, and 4 or 8 for a missing or present original url. These
 * bits decide thumbnail visibility and which url is shown.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.code.app.downloader.model.DownloadUpdate;
import com.code.app.utils.FileUtils;
import com.code.app.view.download.DownloadItem;

import instadownload.advanceddownloader.com.R;

public final class DownloadItemDetailDataBinding extends DownloadItemDetailBaseBinding {
    public long dirtyFlags = -1L;

    public DownloadItemDetailDataBinding(View view, androidx.databinding.DataBindingComponent bindingComponent) {
        // Seven slots, all found by binding tag: slot 0 is the root and the six bound views fill
        // the rest.
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 7, null, null));
    }

    private DownloadItemDetailDataBinding(View view, androidx.databinding.DataBindingComponent bindingComponent, Object[] views) {
        // Slot order differs from constructor order: slot 6 is the thumbnail, 4 the file size and
        // 2 the url.
        super(bindingComponent, view, (ImageView) views[6], (TextView) views[1], (TextView) views[3],
                (TextView) views[5], (TextView) views[4], (TextView) views[2]);
        // Fails at construction when no component is given, because executeBindings calls
        // mBindingComponent for image loading and visibility.
        ensureBindingComponentIsNotNull(BindingUtils.class);
        this.thumbnailView.setTag(null);
        ((ConstraintLayout) views[0]).setTag(null);
        this.captionView.setTag(null);
        this.fileNameView.setTag(null);
        this.sourceView.setTag(null);
        this.fileSizeView.setTag(null);
        this.urlView.setTag(null);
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
        // Any variableId is accepted. An object that is not a DownloadItem throws
        // ClassCastException.
        this.downloadItemState = (DownloadItem) variable;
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
        DownloadItem downloadItem = this.downloadItemState;
        long changed = flags & 3L;
        DownloadUpdate update;
        String url;
        boolean isImage;
        boolean hasWebPageUrl;
        String captionText;
        boolean hasSource;
        boolean hasFileSize;
        boolean hasFile;
        String fileText;
        String fileSizeText;
        String thumbnailUrl;
        String source;
        boolean hasCaption;
        // With a null item or update, every text source is null, the size is 0 and isImage is
        // false, so the caption, file, source and size rows end up hidden.
        if (changed != 0L) {
            if (downloadItem != null) {
                update = downloadItem.getUpdate();
            } else {
                update = null;
            }
            long contentLength;
            String caption;
            String file;
            if (update != null) {
                url = update.getDownloadOriginalUrl();
                isImage = update.isImage();
                thumbnailUrl = update.getDownloadThumb();
                caption = update.getDownloadTitle();
                source = update.getMetadata();
                contentLength = update.getTotalSize();
                file = update.getDownloadFile();
            } else {
                contentLength = 0L;
                url = null;
                caption = null;
                file = null;
                thumbnailUrl = null;
                source = null;
                isImage = false;
            }
            if (changed != 0L) {
                if (isImage) {
                    // These branch bits live only in the local flags; dirtyFlags never holds them.
                    flags |= 0x20L;
                } else {
                    flags |= 0x10L;
                }
            }
            hasWebPageUrl = url != null;
            hasCaption = caption != null;
            // The labelled text is built even when the caption is null; only hasCaption decides
            // whether the row is shown.
            captionText = this.captionView.getResources().getString(R.string.label_caption) + ": " + caption;
            hasSource = source != null;
            // Zero or negative sizes hide the size row, although the formatted size text is still
            // computed.
            hasFileSize = contentLength > 0L;
            String fileSize = FileUtils.INSTANCE.formatFileSize(contentLength);
            hasFile = file != null;
            fileText = this.fileNameView.getResources().getString(R.string.label_file) + ": " + file;
            if ((flags & 3L) != 0L) {
                // Bit 8 keeps the original url; bit 4 asks for the download url below as a
                // fallback.
                flags |= hasWebPageUrl ? 8L : 4L;
            }
            fileSizeText = this.fileSizeView.getResources().getString(R.string.label_file_size) + ": " + fileSize;
        } else {
            update = null;
            fileText = null;
            fileSizeText = null;
            thumbnailUrl = null;
            source = null;
            url = null;
            captionText = null;
            isImage = false;
            hasSource = false;
            hasFileSize = false;
            hasCaption = false;
            hasFile = false;
            hasWebPageUrl = false;
        }
        // Videos show the thumbnail only when the update is not an image (flag 0x10)
        boolean thumbnailVisible = (flags & 0x10L) != 0L && update != null ? update.isVideo() : false;
        // The download url is the fallback when no web page url is known (flag 4)
        String downloadUrl = (flags & 4L) != 0L && update != null ? update.getDownloadUrl() : null;
        // Example: an update with no original url, isImage false and isVideo true sets 0x10 and 4,
        // so the thumbnail shows and the url row displays the download url.
        long bound = flags & 3L;
        String urlText;
        if (bound != 0L) {
            if (!hasWebPageUrl) {
                url = downloadUrl;
            }
            // Images always show their thumbnail; for other updates, visibility is the isVideo
            // result computed above.
            if (isImage) {
                thumbnailVisible = true;
            }
            urlText = this.urlView.getResources().getString(R.string.label_url) + ": " + url;
        } else {
            urlText = null;
            thumbnailVisible = false;
        }
        if (bound != 0L) {
            // Each text is set together with its visibility; the url view has no visibility call
            // and is always written.
            mBindingComponent.getDataBindingUtils().setImageUrl(this.thumbnailView, thumbnailUrl);
            mBindingComponent.getDataBindingUtils().setVisible(this.thumbnailView, thumbnailVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.captionView, captionText);
            mBindingComponent.getDataBindingUtils().setVisible(this.captionView, hasCaption);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileNameView, fileText);
            mBindingComponent.getDataBindingUtils().setVisible(this.fileNameView, hasFile);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sourceView, source);
            mBindingComponent.getDataBindingUtils().setVisible(this.sourceView, hasSource);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileSizeView, fileSizeText);
            mBindingComponent.getDataBindingUtils().setVisible(this.fileSizeView, hasFileSize);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.urlView, urlText);
        }
    }
}
