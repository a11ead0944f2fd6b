/*
 * Base binding for a completed download row that holds the DownloadItem it shows; the view and
 * component are passed on to ViewDataBinding in swapped order.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.download.DownloadItem;

public abstract class DownloadCompletedContainerBaseBinding extends ViewDataBinding {
    public DownloadItem downloadItem;

    public DownloadCompletedContainerBaseBinding(View view, Object obj) {
        super(obj, view, 0);
    }
}
