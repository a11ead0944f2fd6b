/*
 * Shows a non-empty message in the snackbar or hides the snackbar otherwise, then hides the empty
 * state, stops the refresh indicator and clears loading.
 */
package app.list

import androidx.lifecycle.Observer

class MessageObserver(
    val adapter: ObservableListAdapter<*, *>,
    val viewModel: ListViewModel<*>,
) : Observer<String?> {
    override fun onChanged(message: String?) {
        if (!message.isNullOrEmpty()) {
            adapter.messageListener?.setMessage(message)
            adapter.messageListener?.showSnackbar(true)
        }else{
            adapter.messageListener?.showSnackbar(false)
        }
        adapter.emptyStateListener?.setVisible(false)
        adapter.refreshListener?.setLoadingState(false)
        viewModel.loading.value = false
    }
}
