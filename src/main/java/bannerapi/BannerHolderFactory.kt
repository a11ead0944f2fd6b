package bannerapi

import android.view.LayoutInflater
import android.view.ViewGroup
import app.banner.BannerViewHolder

/**
 * Makes the holder (and its view, not yet attached) of one kind of banner page.
 */
interface BannerHolderFactory<in T> {
    fun create(inflater: LayoutInflater, container: ViewGroup): BannerViewHolder<T>
}
