package recycler

import androidx.annotation.LayoutRes

/**
 * Picks the row layout of each item of a BaseRecyclerAdapter: each registered view type is
 * inflated from its layout, and getLayoutType says which type an item takes.
 */
abstract class LayoutTypeAdapter {

    private val layouts = HashMap<Int, Int>()

    fun registerLayout(viewType: Int, @LayoutRes layoutId: Int) {
        layouts[viewType] = layoutId
    }

    /** The layout of viewType; 0 when it was not registered. */
    fun getLayoutId(viewType: Int): Int = layouts[viewType] ?: 0

    abstract fun getLayoutType(item: Any): Int
}
