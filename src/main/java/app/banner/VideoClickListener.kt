/*
 * Forwards a tap on a video banner to the holder's click listener, read at tap time, with the
 * bound position, item and player view; the tap is ignored while that listener is null.
 */
package app.banner

import android.view.View
import bannermodel.BannerItem
import com.code.app.easybanner.view.BannerPlayerView

class VideoClickListener(
    @JvmField val holder: VideoViewHolder,
    @JvmField val position: Int,
    @JvmField val item: BannerItem,
    @JvmField val playerView: BannerPlayerView
) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickListener = holder.clickListener
        if (clickListener != null) {
            clickListener.onItemClick(position, item, playerView)
        }
    }
}
