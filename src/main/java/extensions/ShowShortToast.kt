package extensions

import android.content.Context
import android.widget.Toast

/**
 * Shows text as a short toast.
 */
fun Context.showShortToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
