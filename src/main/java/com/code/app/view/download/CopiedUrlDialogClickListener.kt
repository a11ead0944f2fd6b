/*
 * Handles the button on the copied-link dialog. It closes the controller's dialogs and stops the
 * interactor for the copied URL, if there is one. Then it reports to the optional callback and may
 * ask for a rating. The copied URL is read through a shared reference cell, so it sees the value
 * as it is at click time.
 */
package com.code.app.view.download

import app.binding.DownloadInputDialogBinding
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import instadownload.advanceddownloader.com.R
import kotlin.jvm.internal.Ref

internal class CopiedUrlDialogClickListener constructor(
    private val owner: DownloadInputController,
    private val copiedUrl: Ref.ObjectRef<String?>,
    private val callback: ((Boolean) -> Unit)?,
    private val contentView: DownloadInputDialogBinding,
    private val activity: FragmentActivity
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        owner.clearDialogs()
        val url = copiedUrl.element
        if (url != null) {
            owner.socialInteractor.get().stopInteractor(url)
        }
        if (callback != null) {
            // True only when the file-info text matches the localized fetch-error message exactly.
            // Any other text, or a missing input view, gives false.
            val fetchedUrl =
                owner.inputView?.tvFileInfo?.text == owner.langContext.getString(R.string.message_download_fetch_file_error)
            callback.invoke(fetchedUrl)
        }

        val adapter = contentView.inputView.adapter
        // The rating prompt is shown only when the input list's adapter has auto-select on. A null
        // adapter skips it.
        if (adapter != null && adapter.autoSelectEnabled) {
            owner.showRatingIfNeeded(activity)
        }
    }
}
