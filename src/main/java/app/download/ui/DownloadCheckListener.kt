/*
 * Mirrors a row's checkbox state into the `isChecked` flag of the FileInfo at that row.
 */
package app.download.ui

import android.widget.CompoundButton
import androidx.databinding.ViewDataBinding
import app.list.BindingViewHolder
import com.code.app.downloader.model.FileInfo

internal class DownloadCheckListener(private val adapter: FileInfoAdapter, private val holder: BindingViewHolder<ViewDataBinding>) : CompoundButton.OnCheckedChangeListener {

    /**
     * The position is read when the event fires, not when the listener is created, so it follows
     * row moves. A null item is ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        (adapter.getItem(holder.adapterPosition) as FileInfo?)?.isChecked = isChecked
    }
}
