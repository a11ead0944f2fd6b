/*
 * On any posted value, resets a present footer to state 1 and allows further paging.
 */
package app.list

import androidx.lifecycle.Observer

class LoadMoreCompletedObserver(val adapter: ObservableListAdapter<*, *>) :
    Observer<Boolean> {
    override fun onChanged(data: Boolean) {

        // Nothing happens when no footer is shown.
        if (adapter.footerCount != 0) {
            adapter.isLoadingMore = false
            adapter.hasMore = true
            adapter.footer.state = 1
            adapter.notifyItemChanged(adapter.footerPosition)
        }
    }
}
