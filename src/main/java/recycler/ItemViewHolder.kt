package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder of BaseRecyclerAdapter. The ids added here are the child views whose clicks the
 * adapter reports to its itemActionListener, with the adapter position of the row.
 */
open class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val clickableIds = LinkedHashSet<Int>()

    fun addClickableId(id: Int): ItemViewHolder {
        clickableIds.add(id)
        return this
    }

    fun addClickableIds(vararg ids: Int): ItemViewHolder {
        ids.forEach { clickableIds.add(it) }
        return this
    }
}
