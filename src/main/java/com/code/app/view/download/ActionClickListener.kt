/*
 * Retries fetching media for the URL typed in the download input dialog when perform is 0. Any
 * other value dismisses a sheet and opens the privacy screen of the more tab. first and second are
 * untyped and cast for each action, so a mismatched pair throws ClassCastException on click.
 */
package com.code.app.view.download

import android.view.View
import android.widget.Toast
import app.binding.DownloadInputDialogBinding
import com.code.app.sheetview.SheetView
import com.code.app.view.more.MoreTabFragment
import instadownload.advanceddownloader.com.R
import java.util.ArrayList

class ActionClickListener(val perform: Int, private val first: Any?, private val second: Any?) :
    View.OnClickListener {

    override fun onClick(p0: View) {
        when (perform) {
            0 -> {
                (first as DownloadInputDialogBinding)
                (second as DownloadInputController)
                val name = first.root.etDownloadURL.text.toString()
                // The YouTube check runs before the emptiness check. A non-YouTube URL is retried
                // only when it is non-empty, so an empty non-YouTube field does nothing: no list
                // reset, fetch or toast.
                if (!DownloadInputController.isYoutubeUrl(name)) {
                    if (name.isNotEmpty()) {
                        second.inputView?.setFileList(ArrayList())
                        second.fetchMediaFromUrl(name)
                        Toast.makeText(
                            second.context,
                            R.string.message_retrying,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    second.showYoutubeUnsupported(name)
                }
            }

            else -> {
                (first as SheetView?)?.dismiss()
                (second as MoreTabFragment).openPrivacy(false)
            }
        }
    }
}
