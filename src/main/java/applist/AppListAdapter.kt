package applist

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.binding.AppItemBaseBinding
import app.list.DataBindingAdapter
import com.code.app.view.more.apps.MoreAppListViewModel
import com.code.domain.app.model.App
import instadownload.advanceddownloader.com.R
import recycler.BaseRecyclerAdapter

/**
 * The cards of the publisher's other apps (MoreAppView): each App of the config bound to
 * list_item_app.
 */
class AppListAdapter(
    recyclerView: RecyclerView,
    viewModel: MoreAppListViewModel,
    lifecycleOwner: LifecycleOwner
) : DataBindingAdapter<App, AppItemBaseBinding>(
    recyclerView,
    R.layout.list_item_app,
    viewModel,
    lifecycleOwner,
    null,
    null,
    null
) {
    /** Told when a card is tapped. */
    var onAppSelectedCallback: BaseRecyclerAdapter.OnItemClickListener?
        get() = itemClickListener
        set(value) {
            itemClickListener = value
        }
}
