package app.ui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RawRes
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import instadownload.advanceddownloader.com.R
import timber.log.Timber

/**
 * The app's waiting dialog: a looping Lottie animation (modeRes) over a message, with one button.
 * One dialog at a time; callers close it through [dialog] when the work is done.
 */
object GiftBoxDialog {

    /** The dialog on screen, or null; callers cancel it and set it back to null. */
    @JvmStatic
    var dialog: Dialog? = null

    /**
     * Shows the dialog; the button (negativeText) closes it and runs callback. stopDownloading is
     * passed on by callers that wait for a download rather than an ad (all pass false).
     */
    @JvmStatic
    fun show(
        context: Context,
        @RawRes modeRes: Int,
        type: ImageView.ScaleType,
        message: String,
        cancelable: Boolean,
        negativeText: String,
        stopDownloading: Boolean,
        callback: () -> Unit
    ) {
        // A dialog still open from an earlier call is closed first.
        try {
            dialog?.cancel()
        } catch (e: Throwable) {
            Timber.d(e)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_gift_box, null)
        val animation = view.findViewById<LottieAnimationView>(R.id.lottieLoading)
        animation.scaleType = type
        animation.setAnimation(modeRes)
        animation.repeatCount = LottieDrawable.INFINITE
        animation.playAnimation()
        view.findViewById<TextView>(R.id.tvLoadingMessage).text = message
        Timber.d("waiting dialog, stops downloading: %s", stopDownloading)
        dialog = AlertDialog.Builder(context, R.style.AppTheme_Alert)
            .setView(view)
            .setCancelable(cancelable)
            .setNegativeButton(negativeText) { _, _ -> callback() }
            .show()
    }
}
