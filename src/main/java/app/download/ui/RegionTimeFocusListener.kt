/*
 * Runs region time validation when the row's field loses focus. It looks up the start and end time
 * fields in the holder's row and passes them, with the view's context and the item, to the
 * adapter.
 */
package app.download.ui

import android.view.View
import android.widget.EditText
import androidx.databinding.ViewDataBinding
import app.list.BindingViewHolder
import com.code.app.downloader.model.FileInfo
import instadownload.advanceddownloader.com.R

internal class RegionTimeFocusListener(private val adapter: FileInfoAdapter, private val view: View, private val holder: BindingViewHolder<ViewDataBinding>, private val item: FileInfo): View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Gaining focus does nothing. The fields are looked up again on each focus loss, so
        // recycled rows use their current views.
        if (!hasFocus){val s:EditText = holder.itemView.findViewById<EditText>(R.id.regionStartTime) as EditText
            val e:EditText= holder.itemView.findViewById<EditText>(R.id.regionEndTime) as EditText
            adapter.validateRegionTimes(view.context, s,e, item)
        }
    }
}
