/*
 * Base page holder: subclasses bind items, release resources on recycle and react to being the
 * current page.
 */
package app.banner

import android.view.View
import bannerapi.BannerClickListener

abstract class BannerViewHolder<in T>(@JvmField var view: View?) {
    @JvmField
    var clickListener: BannerClickListener? = null

    abstract fun bind(position: Int, item: Any?)

    abstract fun recycle()

    abstract fun setPrimary(primary: Boolean)
}
