/*
 * Base adapter that subscribes itself to a ListViewModel's LiveData channels for the given
 * lifecycle owner, so posts from the view model drive item changes, the footer, and the refresh,
 * empty-state and snackbar views. It also arms load-more with fetch, wires refresh to reload and
 * installs itself on the RecyclerView.
 */
package app.list

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import recycler.BaseRecyclerAdapter
import recycler.ItemViewHolder
import app.ui.EmptyStateView
import app.ui.SnackbarController
import app.ui.RefreshStateView

abstract class ObservableListAdapter<Model, VH : ItemViewHolder>(
    recyclerView: RecyclerView,
    layoutId: Int,
    viewModel: ListViewModel<List<Model>>,
    lifecycleOwner: LifecycleOwner,
    val refreshListener: RefreshStateView?,
    val emptyStateListener: EmptyStateView?,
    val messageListener: SnackbarController?
) :
    BaseRecyclerAdapter<Model, VH>(layoutId) {

    /**
     * Last value passed to setLoadMoreEnabled; ListReplaceObserver reapplies it after each
     * replacement.
     */
    var footerEnabled = true

    init {

        viewModel.data.observe(lifecycleOwner, ListAppendObserver(this, viewModel))
        viewModel.reset.observe(lifecycleOwner, ListReplaceObserver(this, viewModel))
        viewModel.loading.observe(lifecycleOwner, RefreshStateObserver(this))
        viewModel.message.observe(lifecycleOwner, MessageObserver(this, viewModel))
        viewModel.loadMoreEnd.observe(
            lifecycleOwner,
            LoadMoreEndObserver(this, viewModel, recyclerView)
        )
        viewModel.loadMoreCompleted.observe(
            lifecycleOwner,
            LoadMoreCompletedObserver(this)
        )
        loadMoreListener = { viewModel.fetch() }
        hasMore = true
        loadMoreEnabled = true
        isLoadingMore = false
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView
        }
        refreshListener?.setRefreshListener { viewModel.reload() }
        (recyclerView.layoutManager
            ?: LinearLayoutManager(recyclerView.context).apply {
                // A LinearLayoutManager is created and installed only when the RecyclerView has
                // none.
                recyclerView.layoutManager = this
            })
        recyclerView.adapter = this
    }


    /**
     * Called after each append or replace: shows the empty state only at zero items, hides the
     * refresh indicator and snackbar, and resets a present footer to state 1.
     */
    fun finishLoading() {
        emptyStateListener?.setVisible(itemCount == 0)
        refreshListener?.setLoadingState(false)
        messageListener?.showSnackbar(false)
        if (footerCount != 0) {
            isLoadingMore = false
            hasMore = true
            footer.state = 1
            notifyItemChanged(footerPosition)

        }
    }


    /**
     * Compares footerCount before and after changing loadMoreEnabled and notifies only a
     * transition: 1 to 0 removes the footer row, 0 to 1 sets state 1 and inserts it, and no change
     * notifies nothing.
     */
    fun setLoadMoreEnabled(enabled: Boolean) {
        val oldFooterCount = footerCount
        loadMoreEnabled = enabled
        val newFooterCount = footerCount
        if (oldFooterCount == 1) {
            if (newFooterCount == 0)
                notifyItemRemoved(footerPosition)
        } else {
            if (newFooterCount == 1) {
                footer.state = 1
                notifyItemInserted(footerPosition)
            }
        }
        footerEnabled = enabled
    }
}
