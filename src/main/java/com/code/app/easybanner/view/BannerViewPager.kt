/*
 * A ViewPager for banners that can lock swiping and change how long an animated page change takes.
 * Every touch it intercepts or handles is first passed to an optional listener, and only then is
 * the lock checked. At construction the pager's private scroller is replaced by reflection, and
 * setTransitionInterval later sets that scroller's duration.
 */
package com.code.app.easybanner.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import banner.BannerScroller
import androidx.viewpager.widget.ViewPager

class BannerViewPager(
    context: Context,
    attrs: AttributeSet
) : ViewPager(context, attrs) {

    var touchListener: TouchListener? = null
    var swipeLocked = false

    private var scroller: BannerScroller? = null

    init {
        // Swap the pager's scroller so the page transition duration can be changed
        try {
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val interpolatorField = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolatorField.isAccessible = true
            // sInterpolator is read as a static field (null receiver) and passed to the new scroller.
            scroller = BannerScroller(context, (interpolatorField[null] as Interpolator))
            // If reflection fails, the exception is swallowed and scroller stays null, so
            // setTransitionInterval then has no effect.
            mScroller[this] = scroller
        } catch (e: Exception) { }
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        // While locked, the pager reports that it cannot scroll in either direction.
        return if (swipeLocked) false else super.canScrollHorizontally(direction)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The listener receives the event even while swiping is locked.
        touchListener?.onTouch(ev)
        return if (swipeLocked) false else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        touchListener?.onTouch(ev)
        return if (swipeLocked) false else super.onTouchEvent(ev)
    }

    fun setTransitionInterval(interval: Int) {
        scroller?.duration = interval
    }

    interface TouchListener {
        fun onTouch(event: MotionEvent?)
    }
}
