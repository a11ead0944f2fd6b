/*
 * Reacts to the end-of-paging flag: true marks the footer's end and removes it, while false
 * re-enables load-more by restoring the fetch listener and paging flags.
 */
package app.list

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

class LoadMoreEndObserver(
    val adapter: ObservableListAdapter<*, *>,
    val viewModel: ListViewModel<*>,
    val recyclerView: RecyclerView
) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            // With no footer shown, a true value changes nothing.
            if (adapter.footerCount != 0 ) {
                adapter.isLoadingMore = false
                adapter.hasMore = false
                adapter.footer.endReached = value
                if (value) {
                    adapter.notifyItemRemoved(adapter.footerPosition)
                } else {
                    adapter.footer.state = 4
                    adapter.notifyItemChanged(adapter.footerPosition)
                }
            }
        } else {
            adapter.loadMoreListener = { viewModel.fetch() }
            adapter.hasMore = true
            adapter.loadMoreEnabled = true
            adapter.isLoadingMore = false
            // Attaches the given RecyclerView only if the adapter has none yet.
            if (adapter.recyclerView == null) adapter.recyclerView = recyclerView
        }
    }
}
