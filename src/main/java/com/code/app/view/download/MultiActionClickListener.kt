package com.code.app.view.download

import android.view.View
import android.widget.Toast
import app.billing.SubscriptionProducts
import com.code.app.sheetview.SheetView
import com.code.app.view.more.MoreTabFragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import app.binding.DownloadInputDialogBinding
import instadownload.advanceddownloader.com.R

/**
 * Handles three clicks chosen by type. owner and target must be the matching classes, or the casts
 * throw.
 */
class MultiActionClickListener(
    val type: Int,
    val owner: Any?,
    val target: Any?
) : View.OnClickListener {
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val contentView = owner as DownloadInputDialogBinding
                val controller = target as DownloadInputController
                val url = contentView.inputView.etDownloadURL.text.toString()
                when {
                    DownloadInputController.isYoutubeUrl(url) -> controller.showYoutubeUnsupported(url)
                    // A YouTube URL gets the unsupported message and an empty field does nothing.
                    // Otherwise the file list is cleared before fetching again.
                    url.isNotEmpty() -> {
                        controller.inputView?.setFileList(arrayListOf())
                        controller.fetchMediaFromUrl(url)
                        Toast.makeText(controller.context, R.string.message_retrying, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            1 -> {
                // The sheet may be null, and the purchase starts either way.
                val sheet = owner as SheetView?
                val frg = target as MoreTabFragment
                sheet?.dismiss()
                frg.startPurchase(SubscriptionProducts.removeAdsSku)
            }
            else -> {
                // Any other type was Material Snackbar.setAction's click wrapper (a library lambda merged here by
                // R8; the library keeps it). SnackbarMessenger now calls setAction itself.
                /*
                val snackbar = owner as Snackbar
                val oriListener = target as View.OnClickListener
                // Runs the wrapped action first, then dismisses the snackbar as an
                // action-triggered dismissal.
                oriListener.onClick(view)
                snackbar.dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION)
                */
            }
        }
    }
}
