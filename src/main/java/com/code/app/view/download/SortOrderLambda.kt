/*
 * Handles a radio choice among the sort options. The sort_by group sets the view model's sort
 * field, any other group sets its direction, and the list is then refreshed.
 */
package com.code.app.view.download

import android.widget.RadioButton
import instadownload.advanceddownloader.com.R

class SortOrderLambda : (RadioButton, String) -> Unit {
    private val fragment: DownloadListFragment
    private val groupSort = "sort_by"

    constructor(fragment: DownloadListFragment) {
        this.fragment = fragment
    }

    override fun invoke(
        view: RadioButton,
        group: String,
    ) {
        if (group == groupSort) {
            // Button ids are compared with string resource ids, so the buttons must carry those
            // ids. For example, id title_sort_file_size gives SIZE, and any unmatched id gives
            // MODIFIED.
            fragment.viewModel.sortBy = (
                when (view.id) {
                    R.string.title_sort_by_name -> SortField.NAME
                    R.string.title_sort_file_size -> SortField.SIZE
                    else -> SortField.MODIFIED
                }
            )
        } else {
            // Only title_order_desc gives DESC, and every other id falls back to ASC.
            fragment.viewModel.orderBy = (
                when (view.id) {
                    R.string.title_order_desc -> SortDirection.DESC
                    else -> SortDirection.ASC
                }
            )
        }
        fragment.refreshList()
    }
}
