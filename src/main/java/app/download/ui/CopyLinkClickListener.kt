/*
 * Handles a click by copying the item's direct download link to the clipboard. If no link is
 * available, it shows a short error toast instead.
 */
package app.download.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import clipboard.copyToClipboard
import ui.ActivityUtils
import com.code.app.downloader.model.FileInfo
import instadownload.advanceddownloader.com.R

internal class CopyLinkClickListener(private val adapter: FileInfoAdapter, private val view: View, private val item: FileInfo) : View.OnClickListener {

    override fun onClick(v: View) {
        // With sub files, the sub file at `selectedIndex` provides the url. A null list or an
        // out-of-range index gives null, which leads to the toast.
        with(view.context)
        {val url = if(!item.hasSubFiles()) item.url else item.getSubFiles()?.let{(it.getOrNull(item.selectedIndex) as FileInfo?)?.url};
        if(!url.isNullOrEmpty()) {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Direct Link", url)
            clipboard.copyToClipboard(clip, this, R.string.message_download_url_copied)
            // Auto-select is turned on only after a successful copy.
            adapter.autoSelectEnabled = true}
        else ActivityUtils.showToast(this, R.string.error_download_url_empty,Toast.LENGTH_SHORT)}
    }
}
