package app.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import instadownload.advanceddownloader.com.R

/**
 * The message set here is kept after showing, so later calls to showSnackbar(true) show it again.
 */
class SnackbarMessenger(private val activity: FragmentActivity?) : SnackbarController {

    private var pendingMessage: String? = null

    override fun setMessage(msg: String) {
        pendingMessage = msg
    }

    override fun showSnackbar(z: Boolean) {
        // Nothing happens with false, without a message, or without an activity or content view.
        if (!z) return
        pendingMessage?.let { msg ->
            activity?.findViewById<View>(android.R.id.content)?.let {

                var current: View? = it
                var target: ViewGroup? = null

                // Walks up from the content view. The first CoordinatorLayout wins; a FrameLayout
                // with the content id stops the walk; other FrameLayouts are kept as a fallback
                // while the walk continues.
                while (current != null) {
                    if (current is CoordinatorLayout) {
                        target = current
                        break
                    }

                    if (current is FrameLayout) {
                        if (current.id == android.R.id.content) {
                            target = current
                            break
                        } else {
                            target = current
                        }
                    }

                    val parent = current.parent
                    current = if (parent is View) parent else null
                }

                // Reached only when no CoordinatorLayout or FrameLayout lies on the path to the
                // root.
                if (target == null) {
                    throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
                }

                // Snackbar.make, setAction and show, which R8 had inlined here from the Material library
                // (layout choice, the private constructor, and the SnackbarManager queue); the library
                // keeps that code, so its public calls stand in its place. LENGTH_LONG is duration 0.
                Snackbar.make(target, msg, Snackbar.LENGTH_LONG).apply {
                    val dismissAction: () -> Unit = {}
                    val messageCallback = View.OnClickListener { dismissAction() }
                    setAction("OK", messageCallback)
                }.show()
                /*
                val context = target.context
                val inflater = LayoutInflater.from(context)

                val attrs = context.obtainStyledAttributes(Snackbar.B)
                val nonMaterialRes = attrs.getResourceId(0, -1)
                val materialRes = attrs.getResourceId(1, -1)
                attrs.recycle()

                // The material layout is used only when both theme attributes resolve; if either
                // is missing, the design layout is used.
                val layoutRes =
                    if (nonMaterialRes == -1 || materialRes == -1) {
                        R.layout.design_layout_snackbar_include
                    } else {
                        R.layout.mtrl_layout_snackbar_include
                    }

                // Inflated without attaching; the Snackbar constructor receives it as its content.
                val contentView = inflater.inflate(layoutRes, target, false) as SnackbarContentLayout

                Snackbar(context, target, contentView, contentView).apply {
                    val messageView: TextView = i.getChildAt(0).let { child ->
                        val snackContent = child as SnackbarContentLayout
                        snackContent.getMessageView()
                    }
                    messageView.text = msg

                    k = 0

                    val dismissAction: () -> Unit = {}
                    val messageCallback = SnackbarCallback(0, dismissAction)

                    val actionButton: Button = i.getChildAt(0).let { child ->
                        val snackContent = child as SnackbarContentLayout
                        snackContent.getActionView()
                    }

                    // The text is a non-empty constant, so the button is always shown with the
                    // click listener.
                    val actionText = "OK"
                    if (!TextUtils.isEmpty(actionText)) {
                        A = true
                        actionButton.visibility = View.VISIBLE
                        actionButton.text = actionText

                        actionButton.setOnClickListener(
                            MultiActionClickListener(2, this, messageCallback)
                        )
                    } else {
                        A = false
                        actionButton.visibility = View.GONE
                        actionButton.setOnClickListener(null)
                    }

                    // Hand the snackbar to the manager: refresh it if current, queue it as next, then show if nothing blocks it.
                    SnackbarManager.b().let { manager ->
                        val duration = g()
                        val callback = s

                        // All reads and writes of the current and next records happen under this
                        // lock.
                        synchronized(manager.a) {
                            when {
                                manager.c(callback) -> {
                                    manager.c.b = duration
                                    manager.b.removeCallbacksAndMessages(manager.c)
                                    manager.f(manager.c)
                                }

                                else -> {
                                    val holder = manager.d
                                    var callbackHandled = false

                                    if (holder != null) {
                                        // Reference equality: only the same callback object
                                        // updates the queued record's duration.
                                        if (callback != null && holder.a.get() === callback) {
                                            manager.d.b = duration
                                            callbackHandled = true
                                        }
                                    }

                                    // Otherwise any queued record is replaced, so only one next
                                    // snackbar is held.
                                    if (!callbackHandled) {
                                        manager.d = SnackbarManager.SnackbarRecord(duration, callback)
                                    }

                                    // If a current record exists and the check with 4 returns
                                    // true, nothing more happens here; otherwise the current slot
                                    // is cleared and the next record is promoted.
                                    manager.c?.takeIf { current ->
                                        manager.a(current, 4)
                                    } ?: run {
                                        manager.c = null
                                        manager.d?.let { next ->
                                            manager.c = next
                                            manager.d = null

                                            val barRef = next.a.get()
                                            if (barRef != null) {
                                                barRef.show()
                                            } else {
                                                // When the record yields no snackbar, the current
                                                // slot is cleared again so no entry stays marked as
                                                // showing.
                                                manager.c = null
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                */
            }
        }
    }
}
