package bannerpager

import android.os.Handler
import android.os.Looper
import android.view.View
import app.banner.BannerPagerAdapter
import app.tasks.CallbackTask
import bannermodel.BannerItem
import com.code.app.easybanner.view.BannerViewPager

/**
 * Runs a banner pager: setup() gives the pager its adapter, setItems() fills it, and once
 * started the pager moves on one page every interval ms (wrapping after the last) while autoPlay
 * is on.
 */
class ViewPagerController(
    var viewPager: BannerViewPager?,
    val adapter: BannerPagerAdapter<BannerItem>
) {
    var interval: Long = 5000L

    var autoPlay: Boolean = false

    private val handler = Handler(Looper.getMainLooper())
    private var started = false

    /**
     * Moves the pager one page on (CallbackTask kind 4), then plans the next move.
     */
    private val advance = object : Runnable {
        override fun run() {
            if (!started) return
            if (autoPlay) {
                CallbackTask(this@ViewPagerController, 4).run()
            }
            handler.postDelayed(this, interval)
        }
    }

    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            handler.removeCallbacks(advance)
            handler.postDelayed(advance, interval)
        }

        override fun onViewDetachedFromWindow(v: View) {
            handler.removeCallbacks(advance)
        }
    }

    fun setup() {
        val pager = viewPager ?: return
        pager.adapter = adapter
    }

    fun setItems(items: List<BannerItem>) {
        adapter.items.clear()
        adapter.items.addAll(items)
        adapter.notifyDataSetChanged()
    }

    fun start() {
        if (started) return
        started = true
        viewPager?.addOnAttachStateChangeListener(attachListener)
        handler.postDelayed(advance, interval)
    }
}
