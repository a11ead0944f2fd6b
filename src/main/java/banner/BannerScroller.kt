package banner

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * The banner pager's scroller: every page change takes duration ms, whatever the pager asks for.
 */
class BannerScroller(context: Context, interpolator: Interpolator?) : Scroller(context, interpolator) {

    /**
     * Scroller's own getDuration() reports the running scroll's duration, so this one is read
     * through getScrollDuration() from Java.
     */
    @get:JvmName("getScrollDuration")
    var duration: Int = 1000

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }
}
