/*
 * Lifecycle observer that triggers the open-app ad when its owner starts. On API 29 and above,
 * when the activity's content view tree is available, it registers an OpenAppFocusListener and
 * leaves the timing to that listener. Otherwise it calls controller.showAd immediately. The other
 * lifecycle callbacks do nothing.
 */
package com.quatera.lib.controller

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import controllers.AdOpenAppController
import controllers.OpenAppFocusListener
import java.util.concurrent.atomic.AtomicReference

class AdOpenAppObserver( val controller: AdOpenAppController) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        val activity = controller.activity
        val rootView = activity?.findViewById<View?>(android.R.id.content)
        val viewTreeObserver = rootView?.getViewTreeObserver()

        // A null activity or root view also takes the else branch and shows the ad at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && viewTreeObserver != null) {
            // This gives the listener a handle to its own instance, which can only be filled in
            // after construction.
            val focusListenerRef = AtomicReference<ViewTreeObserver.OnWindowFocusChangeListener?>()

            val listener = OpenAppFocusListener(controller, focusListenerRef)
            focusListenerRef.set(listener)

            viewTreeObserver.addOnWindowFocusChangeListener(listener)
        } else {
            controller.showAd()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // no need
    }

    override fun onPause(owner: LifecycleOwner) {
        // no need
    }

    override fun onStop(owner: LifecycleOwner) {
        // no need
    }

    override fun onCreate(owner: LifecycleOwner) {
        // no need
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // no need
    }

}
