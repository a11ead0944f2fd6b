package bannerapi

import android.view.View
import bannermodel.BannerItem

/**
 * Told when a banner page is tapped: its position, its item and the view that shows it.
 */
interface BannerClickListener {
    fun onItemClick(position: Int, bannerItem: BannerItem, view: View)
}
