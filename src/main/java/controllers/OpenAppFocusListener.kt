package controllers

import android.view.View
import android.view.ViewTreeObserver
import java.util.concurrent.atomic.AtomicReference

/**
 * Waits for the activity's window to gain focus (Android 10 and later), then shows the open-app
 * ad once. listenerRef holds this listener; it is emptied and the listener removed on the first
 * focus gain, so a later focus change shows nothing.
 */
class OpenAppFocusListener(
    val controller: AdOpenAppController,
    val listenerRef: AtomicReference<ViewTreeObserver.OnWindowFocusChangeListener?>
) : ViewTreeObserver.OnWindowFocusChangeListener {

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) return
        val listener = listenerRef.getAndSet(null) ?: return
        val observer = controller.activity?.findViewById<View?>(android.R.id.content)?.viewTreeObserver
        if (observer != null && observer.isAlive) {
            observer.removeOnWindowFocusChangeListener(listener)
        }
        controller.showAd()
    }
}
