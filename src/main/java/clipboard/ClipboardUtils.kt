package clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Puts clip on the clipboard and, when a context is given, confirms with the messageRes toast.
 */
fun ClipboardManager.copyToClipboard(clip: ClipData, context: Context?, @StringRes messageRes: Int) {
    setPrimaryClip(clip)
    if (context != null) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
    }
}
