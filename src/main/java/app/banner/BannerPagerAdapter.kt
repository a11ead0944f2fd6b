/*
 * Drives a ViewPager of banner pages. For each item, the provider picks a holder factory, the new
 * holder binds the item, and the adapter keeps live holders by position in a sparse array.
 * setPrimaryItem records the current position and flags only the matching holder as primary.
 * destroyItem detaches and recycles holders, and saveState keeps only the current position.
 */
package app.banner

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import bannerapi.BannerClickListener
import bannerapi.BannerHolderProvider
import com.code.app.utils.MediaViewFactory

class BannerPagerAdapter<T>(
    context: Context,
    holderProvider: MediaViewFactory
) : PagerAdapter() {
    /**
     * The cast is unchecked, so a provider that is not a BannerHolderProvider throws
     * ClassCastException here when the adapter is built.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val holderProvider: BannerHolderProvider<T?> = holderProvider as BannerHolderProvider<T?>

    @JvmField
    val inflater: LayoutInflater

    /**
     * A fraction of the pager's width, so 1 makes each page fill it.
     */
    @JvmField
    val pageWidth: Float = 1f

    @JvmField
    val holders: SparseArray<BannerViewHolder<T?>>

    /**
     * Backing list for getCount and instantiateItem; after editing it, call notifyDataSetChanged
     * so the pages are rebuilt.
     */
    @JvmField
    val items: ArrayList<T?>

    /**
     * -1 means no page is current yet.
     */
    @JvmField
    var primaryPosition = -1

    @JvmField
    var clickListener: BannerClickListener? = null


    init {
        inflater = LayoutInflater.from(context)
        holders = SparseArray<BannerViewHolder<T?>>()
        items = ArrayList<T?>()
    }

    public override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        holders.remove(position)
        val holder = any as? BannerViewHolder<*>
        if (holder != null) {
            container.removeView(holder.view)
            holder.view = null
            holder.clickListener = null
            holder.recycle()
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    // Every page is recreated when the data set changes.
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun getPageWidth(position: Int): Float {
        return pageWidth
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item: T? = items.get(position)
        val factory = holderProvider.getHolderFactory(item)
        val holder: BannerViewHolder<T?> = factory.create(inflater, container)
        holder.clickListener = clickListener
        holder.bind(position, item)
        // Index 0 puts the new page below those already added; setPrimary lifts the current page
        // by elevation.
        container.addView(holder.view, 0)
        holders.put(position, holder)
        // setPrimaryItem skips an unchanged position, so a page recreated at the current position,
        // for example after restoreState, has to be flagged here.
        if (position == primaryPosition) {
            holder.setPrimary(true)
        }
        return holder
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === (obj as? BannerViewHolder<*>)?.view
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        super.restoreState(state, loader)
        if (state is Bundle) {
            state.setClassLoader(loader)
            primaryPosition = state.getInt("primary_position", -1)
        }
    }

    override fun saveState(): Parcelable? {
        val bundle = Bundle()
        bundle.putInt("primary_position", primaryPosition)
        return bundle
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        if (position == primaryPosition) {
            return
        }
        primaryPosition = position
        // With holders at keys 2, 3 and 4 and position 3, only holder 3 becomes primary and the
        // others are cleared.
        for (i in 0..<holders.size()) {
            val key: Int = holders.keyAt(i)
            val holder: BannerViewHolder<T?> = holders.valueAt(i)
            holder.setPrimary(key == position)
        }
    }
}
