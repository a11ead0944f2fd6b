/*
 * Maps each list input item to its title when items are joined for storage.
 */
package com.code.app.view.more.settings

import com.code.app.view.main.listinput.ListInputItem

  object ListItemValueMapper : Function1<ListInputItem, String> {
    override fun invoke(p1: ListInputItem) = p1.title
}
