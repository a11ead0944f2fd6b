/*
 * Mirrors the loading flag onto the refresh indicator; when loading starts, it also hides the
 * snackbar and the empty state.
 */
package app.list

import androidx.lifecycle.Observer

class RefreshStateObserver(val adapter: ObservableListAdapter<*, *>) :
    Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        adapter.refreshListener?.setLoadingState(value)
        if (value) {
            adapter.messageListener?.showSnackbar(false)
            adapter.emptyStateListener?.setVisible(false)
        }
    }
}
