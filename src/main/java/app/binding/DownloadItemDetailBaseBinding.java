/*
 * Base binding for a download detail panel. It holds a thumbnail and five text views, for the
 * caption, file name, source, file size and url, plus the DownloadItem whose update feeds them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.download.DownloadItem;

public abstract class DownloadItemDetailBaseBinding extends ViewDataBinding {
    public final ImageView thumbnailView;
    public final TextView captionView;
    public final TextView fileNameView;
    /**
     * Set by the concrete binding's setVariable and read in its executeBindings.
     */
    public DownloadItem downloadItemState;
    public final TextView sourceView;
    public final TextView fileSizeView;
    public final TextView urlView;

    /**
     * Arguments are stored under the matching field names; the caller must pass them in this exact
     * order.
     */
    public DownloadItemDetailBaseBinding(Object obj, View view, ImageView thumbnailView, TextView captionView,
            TextView fileNameView, TextView sourceView, TextView fileSizeView, TextView urlView) {
        super(obj, view, 0);
        this.thumbnailView = thumbnailView;
        this.captionView = captionView;
        this.fileNameView = fileNameView;
        this.sourceView = sourceView;
        this.fileSizeView = fileSizeView;
        this.urlView = urlView;
    }
}
