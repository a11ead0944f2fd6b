/*
 * Binds ListInputItem rows to the list_item_input_list_item layout. Rows come from the given
 * ListInputViewModel, and the empty-message view appears when there is no data. Each row's action
 * button is registered as clickable.
 */
package com.code.app.view.main.listinput

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import binding.InputListItemBinding
import app.list.BindingViewHolder
import app.list.DataBindingAdapter
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.more.settings.SettingsActivity
import instadownload.advanceddownloader.com.R

class ListInputAdapter(
    recyclerView: RecyclerView,
    model: ListInputViewModel,
    lifecycleOwner: SettingsActivity.SettingsFragment,
    emptyMessageView: EmptyMessageView
) : DataBindingAdapter<ListInputItem, InputListItemBinding>(
    recyclerView,
    R.layout.list_item_input_list_item,
    model,
    lifecycleOwner,
    null,
    emptyMessageView,
    null
) {

    override fun createViewHolder(view: View): BindingViewHolder<InputListItemBinding> {
        // Registers ibAction on every holder the base adapter creates, so each row reports taps on
        // that button.
        return super.createViewHolder(view).apply { addClickableId(R.id.ibAction) }
    }
}
