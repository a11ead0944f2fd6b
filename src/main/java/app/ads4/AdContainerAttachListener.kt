/*
 * Cleans up a NativeAdContainer when its view leaves the window: it empties the container,
 * recycles each cached ad layout and hides the container. Any error is only logged.
 */
package app.ads4

import android.view.View
import timber.log.Timber

class AdContainerAttachListener(
    val container: NativeAdContainer
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) = Unit
    override fun onViewDetachedFromWindow(v: View) {
        try {
            container.containerView.removeAllViews()
            val viewCache = container.viewCache
            for (i in 0 until viewCache.size()) {
                viewCache.valueAt(i).recycle()
            }
            container.setVisible(false)
        } catch (t: Throwable) {
            Timber.d(t)
        }
    }
}
