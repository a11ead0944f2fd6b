package app.list

import androidx.lifecycle.Observer

class MessageObserver(
    val adapter: ObservableListAdapter<*, *>,
    val viewModel: ListViewModel<*>,
) : Observer<String?> {
    override fun onChanged(message: String?) {
        // A null or empty message hides the message view. Either way, the empty state and spinner
        // are cleared and loading ends.
        if (!message.isNullOrEmpty()) {
            adapter.messageListener?.showMessage(message)
            adapter.messageListener?.setVisible(true)
        }else{
            adapter.messageListener?.setVisible(false)
        }
        adapter.emptyStateListener?.setEmpty(false)
        adapter.refreshListener?.setRefreshing(false)
        viewModel.loading.value = false
    }
}
