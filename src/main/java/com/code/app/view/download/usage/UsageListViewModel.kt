/*
 * List view model for usage items whose reload and fetch are both empty, so neither loads data.
 */
package com.code.app.view.download.usage

import app.list.ListViewModel
import app.model.UsageItem

class UsageListViewModel : ListViewModel<List<UsageItem>>() {
    override fun reload() {}

    override fun fetch() {
        // do nothing
    }
}
