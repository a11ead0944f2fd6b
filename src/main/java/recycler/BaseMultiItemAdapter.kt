package recycler

import android.util.SparseIntArray
import androidx.annotation.LayoutRes

/**
 * Row types of a list whose rows use more than one layout (the list library's multi-item
 * adapter): each item type is registered with its layout, and [getItemType] picks the type of
 * an item. A list adapter asks it for the type and the layout of each row.
 */
abstract class BaseMultiItemAdapter<T> {

    private val layouts = SparseIntArray()

    abstract fun getItemType(data: T): Int

    fun addItemType(type: Int, @LayoutRes layoutResId: Int) {
        layouts.put(type, layoutResId)
    }

    /** The layout registered for [type], or 0 when none is. */
    @LayoutRes
    fun getLayoutId(type: Int): Int = layouts.get(type, 0)
}
