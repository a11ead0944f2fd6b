/*
 * Appends each posted batch to the adapter and notifies just the new range; loading is cleared
 * even for an empty batch.
 */
package app.list

import androidx.lifecycle.Observer

class ListAppendObserver<Model>(
    val adapter: ObservableListAdapter<Model, *>,
    val viewModel: ListViewModel<List<Model>>,
) : Observer<List<Model>> {
    override fun onChanged(data: List<Model>) {

        with(adapter) {
            with(data) {
                if (this.isNotEmpty()) {
                    items.addAll(this)
                    // With 10 items plus 5 new ones, the range starts at 10 with count 5.
                    notifyItemRangeInserted(items.size - this.size, this.size)
                    onItemsAdded(this.size)
                }
            }
        }
        viewModel.loading.value = false
        adapter.finishLoading()
    }
}
