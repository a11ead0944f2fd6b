package alert

import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.code.app.sheetview.DismissListener
import instadownload.advanceddownloader.com.R

/**
 * What an alert shows, filled by a configurator (a function of AlertBuilder) and turned into an
 * AlertDialog by showAlert.
 */
class AlertBuilder(val context: Context) {

    @StringRes
    var titleRes: Int = 0
    var title: CharSequence? = null

    @StringRes
    var messageRes: Int = 0
    var message: CharSequence? = null

    /** Content view; a layout resource is inflated when no view is given. */
    var view: View? = null

    @LayoutRes
    var layout: Int = 0

    var cancelable: Boolean = true

    /** Told once when the alert closes. */
    var dismissListener: DialogInterface.OnDismissListener? = null

    /** Extra entries, shown as the neutral button. */
    val items = Items()

    private var positive: Pair<Int, (() -> Unit)?>? = null
    private var negative: Pair<Int, (() -> Unit)?>? = null

    class Items {
        val entries = ArrayList<Pair<Int, DialogInterface.OnClickListener?>>()

        fun addItem(@StringRes label: Int, listener: DialogInterface.OnClickListener?) {
            entries.add(Pair(label, listener))
        }
    }

    /** The confirming button; it closes the alert after running action. */
    fun positiveButton(@StringRes label: Int, action: (() -> Unit)?) {
        positive = Pair(label, action)
    }

    /** Same as positiveButton. */
    fun button(@StringRes label: Int, action: (() -> Unit)?) {
        positiveButton(label, action)
    }

    /** The dismissing button. */
    fun negativeButton(@StringRes label: Int, action: (() -> Unit)? = null) {
        negative = Pair(label, action)
    }

    fun cancelButton(@StringRes label: Int) {
        negativeButton(label, null)
    }

    fun build(): AlertDialog {
        val builder = AlertDialog.Builder(context)
        if (titleRes != 0) builder.setTitle(titleRes) else if (title != null) builder.setTitle(title)
        if (messageRes != 0) builder.setMessage(messageRes) else if (message != null) builder.setMessage(message)
        val content = view ?: if (layout != 0) LayoutInflater.from(context).inflate(layout, null) else null
        if (content != null) builder.setView(content)
        builder.setCancelable(cancelable)
        positive?.let { (label, action) ->
            builder.setPositiveButton(label) { _, _ -> action?.invoke() }
        }
        negative?.let { (label, action) ->
            builder.setNegativeButton(label) { _, _ -> action?.invoke() }
        }
        items.entries.firstOrNull()?.let { (label, listener) ->
            builder.setNeutralButton(label, listener)
        }
        builder.setOnDismissListener(DismissListener(this, 1))
        return builder.create()
    }
}

/**
 * Builds an alert in context (with themeRes, or the app's alert theme when null), lets init fill
 * it and shows it.
 */
fun showAlert(context: Context, themeRes: Int?, init: (AlertBuilder) -> Unit): AlertDialog {
    val builder = AlertBuilder(ContextThemeWrapper(context, themeRes ?: R.style.AppTheme_Alert))
    init(builder)
    val dialog = builder.build()
    dialog.show()
    return dialog
}
