/*
 * View holder that wraps a row view, creating a NativeAdContainer when the view has an adContainer
 * child and attaching its data binding.
 */
package app.list

import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.ads4.NativeAdContainer
import instadownload.advanceddownloader.com.R
import recycler.ItemViewHolder

class BindingViewHolder<T : ViewDataBinding>(view: View) : ItemViewHolder(view) {

    var binding: T? = null
    var adContainer: NativeAdContainer? = null

    init {
        try {
            view.findViewById<ViewGroup>(R.id.adContainer)?.let {
                adContainer = NativeAdContainer(it)
            }
            // Runs after the ad lookup, so a binding failure still keeps a found adContainer.
            binding = DataBindingUtil.bind(view)
        } catch (ex: Throwable) {
            // views that are not binding layouts leave the fields unset
        }
    }
}
