/*
 * Base binding for the content of a download item: its item view, thumbnail and title, plus the
 * DownloadItem state. An outer container supplies that state through the abstract
 * setDownloadItemState.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.download.DownloadItem;
import com.code.app.view.download.DownloadItemView;

public abstract class DownloadItemBaseBinding extends ViewDataBinding {
    public final DownloadItemView downloadItemView;
    public DownloadItem downloadItemState;
    public final ImageView thumbnailView;
    public final TextView titleView;

    public DownloadItemBaseBinding(Object obj, View view, DownloadItemView downloadItemView, ImageView thumbnailView,
            TextView titleView) {
        super(obj, view, 0);
        this.downloadItemView = downloadItemView;
        this.thumbnailView = thumbnailView;
        this.titleView = titleView;
    }

    /**
     * The container calls this on each dirty pass, possibly with null, before running this
     * binding's executeBindings.
     */
    public abstract void setDownloadItemState(DownloadItem downloadItem);
}
