/*
 * Replaces the adapter's items with the posted list, redraws everything, restores the footer
 * setting and clears loading.
 */
package app.list

import androidx.lifecycle.Observer

class ListReplaceObserver<Model>(
    val adapter: ObservableListAdapter<Model, *>,
    val viewModel: ListViewModel<List<Model>>,
) : Observer<List<Model>> {
    override fun onChanged(data: List<Model>) {
        with(adapter) {
            with(data){
                // Skips copying when the same list instance is posted, since clearing it first
                // would empty the source.
                if (this !== items){
                    items.clear()
                    items.addAll(this)
                }
                notifyDataSetChanged()
                setLoadMoreEnabled(footerEnabled)
            }
        }

        viewModel.loading.value = false
        adapter.finishLoading()
    }
}
