package ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Small activity helpers the screens share: whether an activity can still show something, and
 * toasts and messages. (The callers name it under several packages: ui, util, utils, common,
 * app.utils; this is the one object.)
 */
object ActivityUtils {

    /** True while the activity is neither finishing nor destroyed. */
    @JvmStatic
    fun isAlive(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean = isAlive(activity)

    @JvmStatic
    fun isValid(activity: Activity?): Boolean = isAlive(activity)

    @JvmStatic
    fun showToast(context: Context?, @StringRes messageRes: Int, duration: Int) {
        if (context == null) return
        Toast.makeText(context, messageRes, duration).show()
    }

    @JvmStatic
    fun toast(context: Context?, message: CharSequence?) {
        if (context == null || message == null) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * A message at the bottom of the activity's content (a snackbar); a toast when the activity
     * has no content view.
     */
    @JvmStatic
    fun showMessage(activity: Activity?, @StringRes messageRes: Int, duration: Int) {
        if (!isAlive(activity)) return
        showMessage(activity, activity!!.getString(messageRes), duration)
    }

    @JvmStatic
    @JvmOverloads
    fun showMessage(activity: Activity?, message: String, duration: Int = Snackbar.LENGTH_LONG) {
        if (!isAlive(activity)) return
        val content = activity!!.findViewById<View>(android.R.id.content)
        if (content != null) {
            Snackbar.make(content, message, duration).show()
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }
}
