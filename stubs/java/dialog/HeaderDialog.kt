// Stand-in for the styled "header dialog" library the app used for its promotion dialog (a dialog
// with a coloured or image header, an optional icon, title, message, a custom view and up to three
// buttons); that library is not served here. It builds the same dialog from an AppCompat
// AlertDialog.
package dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * Nothing is built until show(): the header is 120dp tall, with the drawable cropped over it or
 * else the colour, and a centred 64dp icon. Title, message, the custom view (taken off any former
 * parent) in a padded holder, and the divider follow in order. The AlertDialog supplies the
 * buttons, and each runs its callback before any dismissal. show() keeps the dialog so dismiss()
 * can close it; before show() it does nothing.
 */
class HeaderDialog(private val builder: Builder) {

    /** Everything the dialog shows; set the fields, then HeaderDialog(builder).show(). */
    class Builder(val context: Context) {
        var cancelable: Boolean = true
        /** The dialog closes after a button is tapped. */
        var autoDismiss: Boolean = true
        var showDivider: Boolean = false
        var title: String? = null
        var message: String? = null
        var positiveText: String? = null
        var onPositive: (() -> Unit)? = null
        var neutralText: String? = null
        var onNeutral: (() -> Unit)? = null
        var negativeText: String? = null
        var onNegative: (() -> Unit)? = null
        var icon: Drawable? = null
        /** 1 shows the icon in the header, 2 leaves it out. */
        var iconMode: Int = 2
        var headerColor: Int = 0
        var headerDrawable: Drawable? = null
        var customView: View? = null
        var customViewPaddingLeft: Int = 0
        var customViewPaddingRight: Int = 0
        var customViewPaddingTop: Int = 0
        var customViewPaddingBottom: Int = 0
    }

    private var dialog: AlertDialog? = null

    fun show(): AlertDialog {
        val context = builder.context
        val density = context.resources.displayMetrics.density
        fun dp(value: Int) = (value * density).toInt()

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL

        // Header: the image, or the colour, with the icon in its middle.
        val header = FrameLayout(context)
        if (builder.headerDrawable != null) {
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setImageDrawable(builder.headerDrawable)
            header.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        } else {
            header.setBackgroundColor(builder.headerColor)
        }
        if (builder.iconMode == 1 && builder.icon != null) {
            val iconView = ImageView(context)
            iconView.setImageDrawable(builder.icon)
            header.addView(iconView, FrameLayout.LayoutParams(dp(64), dp(64), Gravity.CENTER))
        }
        content.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120)))

        if (!builder.title.isNullOrEmpty()) {
            val titleView = TextView(context)
            titleView.text = builder.title
            titleView.textSize = 20f
            titleView.setPadding(dp(24), dp(16), dp(24), 0)
            content.addView(titleView)
        }
        if (!builder.message.isNullOrEmpty()) {
            val messageView = TextView(context)
            messageView.text = builder.message
            messageView.setPadding(dp(24), dp(8), dp(24), dp(8))
            content.addView(messageView)
        }
        builder.customView?.let { custom ->
            (custom.parent as? ViewGroup)?.removeView(custom)
            val holder = FrameLayout(context)
            holder.setPadding(builder.customViewPaddingLeft, builder.customViewPaddingTop, builder.customViewPaddingRight, builder.customViewPaddingBottom)
            holder.addView(custom)
            content.addView(holder)
        }
        if (builder.showDivider) {
            val divider = View(context)
            divider.setBackgroundColor(0x1F000000)
            content.addView(divider, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)))
        }

        val alert = AlertDialog.Builder(context)
            .setView(content)
            .setCancelable(builder.cancelable)
        builder.positiveText?.let { text -> alert.setPositiveButton(text) { d, _ -> builder.onPositive?.invoke(); if (builder.autoDismiss) d.dismiss() } }
        builder.neutralText?.let { text -> alert.setNeutralButton(text) { d, _ -> builder.onNeutral?.invoke(); if (builder.autoDismiss) d.dismiss() } }
        builder.negativeText?.let { text -> alert.setNegativeButton(text) { d, _ -> builder.onNegative?.invoke(); if (builder.autoDismiss) d.dismiss() } }
        val shown = alert.show()
        dialog = shown
        return shown
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
