/*
 * Adapter that binds each list item into a data-binding row and, when an AdController is set,
 * decides per row whether that row's ad container is shown and filled. Construction passes
 * everything to ObservableListAdapter, which wires the view-model observers; this class only
 * supplies holders and the per-item bind step.
 */
package app.list

import android.view.View
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.ads4.AdController
import app.ui.EmptyStateView
import app.ui.SnackbarController
import app.ui.RefreshStateView

abstract class DataBindingAdapter<T, DataBinding : ViewDataBinding>(
    recyclerView: RecyclerView,
    @LayoutRes layout: Int,
    val viewModel: ListViewModel<List<T>>,
    lifecycleOwner: LifecycleOwner,
    refreshListener: RefreshStateView? = null,
    emptyStateListener: EmptyStateView? = null,
    messageListener: SnackbarController? = null
) : ObservableListAdapter<T, BindingViewHolder<DataBinding>>(
    recyclerView,
    layout,
    viewModel,
    lifecycleOwner,
    refreshListener,
    emptyStateListener,
    messageListener
) {

    /**
     * When null, every row's ad container is hidden.
     */
    var selectionManager: AdController? = null
    override fun onBindItem(holder: BindingViewHolder<DataBinding>?, item: T) {
        if (selectionManager != null) {
            // A null holder yields -1 for position and view type, and these are passed to
            // willShowAdFunction.
            val position = holder?.adapterPosition ?: -1
            val viewType = holder?.itemViewType ?: -1
            val adContainer = holder?.adContainer
            if (adContainer != null){
                if (selectionManager!!.adsEnabled && selectionManager!!.provider.canShow(
                        true
                    )
                ) {
                    val settings = selectionManager!!.settings
                    // Ad layout fields are recopied from settings only when the big-media flag
                    // differs from the cached one.
                    if (settings.isBigMedia() != selectionManager!!.bigMedia) {
                        selectionManager!!.firstAdPosition = settings.getFirstItem()
                        selectionManager!!.adInterval = settings.getRotateNumber()
                        selectionManager!!.bigMedia = settings.isBigMedia()
                    }

                    // isLoaded is set from the cached bigMedia flag.
                    adContainer.isLoaded = selectionManager!!.bigMedia
                    if (selectionManager!!.willShowAdFunction.invoke(
                            position,
                            viewType
                        )
                    ) {
                        // A false return from bind hides the container.
                        if (!selectionManager!!.config.bind(adContainer)) {
                            adContainer.setVisible(false)
                        }
                    }else{
                        adContainer.setVisible(false)
                    }
                }else{
                    adContainer.setVisible(false)
                }
            }
        }else{
            holder?.adContainer?.setVisible(false)
        }
        // The item is set after ad handling, and executePendingBindings applies it at once, so a
        // recycled row shows no earlier item's values.
        holder?.binding?.setVariable(1, item)
        holder?.binding?.executePendingBindings()
    }

    override fun createHolder(view: View): BindingViewHolder<DataBinding> {
        return BindingViewHolder(view)
    }
}
