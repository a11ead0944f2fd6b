package recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a list of items, each row inflated from one layout, with an optional
 * "load more" footer row after the items. The footer shows while paging is enabled and more pages
 * may come; binding it asks loadMoreListener for the next page once.
 */
abstract class BaseRecyclerAdapter<Model, VH : ItemViewHolder>(val layoutId: Int) :
    RecyclerView.Adapter<ItemViewHolder>() {

    /** Footer row state: 1 idle, 2 loading, 3 failed, 4 ended. */
    class Footer {
        var state: Int = 1
        var endReached: Boolean = false
    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View, position: Int)
    }

    class FooterViewHolder(view: View) : ItemViewHolder(view)

    val items: MutableList<Model> = ArrayList()

    /** The same list as items. */
    val data: MutableList<Model> get() = items

    val footer = Footer()
    var isLoadingMore = false
    var hasMore = true
    @set:JvmName("setLoadMoreFlag")
    var loadMoreEnabled = false
    var loadMoreListener: (() -> Unit)? = null
    var recyclerView: RecyclerView? = null
    var itemClickListener: OnItemClickListener? = null
    var itemActionListener: OnItemClickListener? = null

    /** When set, each item's row layout is the one its layout type was registered with. */
    var layoutTypeAdapter: LayoutTypeAdapter? = null

    val footerCount: Int
        get() = if (loadMoreEnabled && hasMore) 1 else 0

    val footerPosition: Int
        get() = items.size

    abstract fun onBindItem(holder: VH?, item: Model)

    abstract fun createHolder(view: View): VH

    open fun createViewHolder(view: View): VH = createHolder(view)

    open fun createFooterView(parent: ViewGroup): View {
        val footerView = android.widget.ProgressBar(parent.context)
        footerView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return footerView
    }

    /** Called after count items were appended to items. */
    open fun onItemsAdded(count: Int) {}

    fun getItem(position: Int): Model? = items.getOrNull(position)

    fun notifyItemsChangedFrom(start: Int) {
        if (start < items.size) notifyItemRangeChanged(start, items.size - start)
    }

    override fun getItemCount(): Int = items.size + footerCount

    override fun getItemViewType(position: Int): Int =
        if (position >= items.size) VIEW_TYPE_FOOTER else getItemType(position)

    open fun getItemType(position: Int): Int {
        val typeAdapter = layoutTypeAdapter ?: return 0
        val item = items[position] ?: return 0
        return typeAdapter.getLayoutType(item)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (this.recyclerView == null) this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        if (viewType == VIEW_TYPE_FOOTER) {
            return FooterViewHolder(createFooterView(parent))
        }
        val rowLayout = layoutTypeAdapter?.getLayoutId(viewType)?.takeIf { it != 0 } ?: layoutId
        val view = LayoutInflater.from(parent.context).inflate(rowLayout, parent, false)
        val holder = createViewHolder(view)
        view.setOnClickListener { v ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) itemClickListener?.onItemClick(this, v, position)
        }
        for (id in holder.clickableIds) {
            view.findViewById<View>(id)?.setOnClickListener { v ->
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) itemActionListener?.onItemClick(this, v, position)
            }
        }
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (holder is FooterViewHolder) {
            if (!isLoadingMore && hasMore && loadMoreEnabled && footer.state != 3) {
                isLoadingMore = true
                footer.state = 2
                // Posted, so the next page never lands while the list is still laying out.
                val listener = loadMoreListener
                if (listener != null) holder.itemView.post { listener.invoke() }
            }
            return
        }
        onBindItem(holder as VH, items[position])
    }

    companion object {
        const val VIEW_TYPE_FOOTER = -1000
    }
}
