/*
 * Base view model exposing LiveData channels that an ObservableListAdapter observes: appended
 * pages, full replacements, loading, messages, and load-more end or completion. Subclasses
 * implement reload and fetch to post to them.
 */
package app.list

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class ListViewModel<T> : ViewModel() {

    val data = MutableLiveData<T>()
    val reset = MutableLiveData<T>()
    val loading = MutableLiveData<Boolean>()
    val message = MutableLiveData<String?>()
    val loadMoreEnd = MutableLiveData<Boolean>()
    val loadMoreCompleted = MutableLiveData<Boolean>()

    abstract fun reload()
    abstract fun fetch()

    /**
     * Detaches every observer the owner registered on all six channels.
     */
    open fun removeObservers(owner: LifecycleOwner) {
        data.removeObservers(owner)
        reset.removeObservers(owner)
        loading.removeObservers(owner)
        message.removeObservers(owner)
        loadMoreEnd.removeObservers(owner)
        loadMoreCompleted.removeObservers(owner)
    }
}
