package extensions

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Shows the string resource as a toast for duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
 */
fun Context.showToast(@StringRes resId: Int, duration: Int) {
    Toast.makeText(this, resId, duration).show()
}
