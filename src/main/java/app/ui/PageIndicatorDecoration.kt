/*
 * Draws page dots along the bottom of a horizontal RecyclerView and reserves space below each item
 * for them. onDrawOver first paints one faint dot per adapter item, with the row centred. It then
 * paints a darker dot for the first visible position, shifted right by an eased share of how far
 * that page has scrolled past the left edge.
 */
package app.ui

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class PageIndicatorDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // bottomOffset is declared below but is only read after construction.
        outRect.bottom = bottomOffset
    }

    private val paint = Paint().apply {
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 2 * density
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val interpolator = AccelerateDecelerateInterpolator()

    private val selectedColor = 0x66000000
    private val unselectedColor = 0x33000000
    private val dotSize = 6 * density
    private val dotGap = 4 * density
    private val bottomOffset = (6 * density).toInt()

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter
        val count = adapter?.getItemCount() ?: 0

        // With fewer than two items, no dots are drawn.
        if (count < 2) return

        // Example at density 1 with 3 items: the row is 3*6+2*4 = 26 px wide, so in a 100 px
        // parent startX = 37.
        val startX =
            (parent.width - ((count * dotSize) + (dotGap * max(0, count - 1)))) / 2f
        var left = startX

        val top =
            parent.height - (bottomOffset / 2f)

        paint.color = unselectedColor

        for (i in 0 until count) {
            c.drawCircle(left, top, 0.5f * dotSize, paint)

            left += dotSize + dotGap
        }

        // Throws ClassCastException with any other kind of layout manager.
        val layoutManager = parent.layoutManager as LinearLayoutManager

        var activePos = layoutManager.findFirstVisibleItemPosition()

        if (activePos == -1) return

        val firstView = layoutManager.findViewByPosition(activePos)

        val firstPos = firstView?.left ?: 0
        val width = firstView?.width ?: 0

        // Example: a 100 px page with left -50 gives an input of 0.5, which the interpolator maps
        // to 0.5, so the dark dot moves 3 px at density 1.
        val progress = interpolator.getInterpolation(firstPos * -1f / width)

        paint.color = selectedColor

        val left2 = startX + activePos * (dotSize + dotGap)

        if (progress == 0f) {
            c.drawCircle(left2, top, dotSize * 0.5f, paint)
        } else {
            c.drawCircle(left2 + progress * dotSize, top, dotSize * 0.5f, paint)
        }
    }

    companion object {
        /**
         * Read once from the system resources and shared by every instance.
         */
        private val density = Resources.getSystem().displayMetrics.density
    }
}
