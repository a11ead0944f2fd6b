package ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Toast helpers of the app (callers name this object under several packages: ui, util, utils,
 * app.utils, common).
 */
object ActivityUtils {

    /** Shows msg as a short toast. */
    fun toast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /** Shows the string resource as a toast for duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    fun showToast(context: Context, @StringRes resId: Int, duration: Int) {
        Toast.makeText(context, resId, duration).show()
    }
}
