/*
 * Base binding for the content of a completed download item. It holds the item view, action
 * button, thumbnail, title and subtitle views together with the DownloadItem state, and an outer
 * container supplies that state through setDownloadItemState.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.download.DownloadItem;
import com.code.app.view.download.DownloadItemView;

public abstract class DownloadItemCompletedBaseBinding extends ViewDataBinding {
    public final ImageButton actionButton;
    public final DownloadItemView downloadItemView;
    public DownloadItem downloadItemState;
    public final ImageView thumbnailView;
    public final TextView titleView;
    public final TextView subtitleView;

    public DownloadItemCompletedBaseBinding(Object obj, View view, DownloadItemView downloadItemView,
            ImageButton actionButton, ImageView thumbnailView, TextView titleView, TextView subtitleView) {
        super(obj, view, 0);
        this.downloadItemView = downloadItemView;
        this.actionButton = actionButton;
        this.thumbnailView = thumbnailView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    /**
     * The completed-row container calls this whenever it is dirty, possibly with null, and then
     * runs this binding's pending bindings.
     */
    public abstract void setDownloadItemState(DownloadItem downloadItem);
}
