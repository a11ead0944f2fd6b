/*
 * A ListViewModel whose data is a list of MoreMenuItem rows.
 */
package com.code.app.view.more

import app.list.ListViewModel

class MoreMenuViewModel: ListViewModel<List<MoreMenuItem>>() {

    override fun fetch() {

    }

    override fun reload() {

    }
}
