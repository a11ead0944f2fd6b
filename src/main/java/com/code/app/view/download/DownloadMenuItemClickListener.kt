/*
 * Dispatches the items of a download's popup menu to actions on that download, mostly through the
 * owning DownloadListFragment and its view model. File-based actions first pass the fragment's
 * validateFile check and end without effect when it fails. Actions that need an Activity or
 * Context do nothing once the fragment is detached. Clipboard actions build a plain-text clip and
 * pass it to copyToClipboard with a confirmation string.
 */
package com.code.app.view.download

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import clipboard.copyToClipboard
import com.code.app.utils.GenericFileProvider
import app.ui.GiftBoxDialog
import instadownload.advanceddownloader.com.R
import java.util.LinkedList
import java.util.regex.Pattern
import kotlinx.coroutines.launch
import extensions.showToast

class DownloadMenuItemClickListener(
    val fragment: DownloadListFragment,
    private val position: Int,
    val download: DownloadItem,
) : PopupMenu.OnMenuItemClickListener {

    /**
     * Returns true for every item, including ids not listed and early exits, so the menu treats
     * each click as consumed.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val nnFragment = fragment
        when (item.itemId) {
            R.id.action_info -> {
                // The info job runs in the fragment's lifecycleScope, so it is cancelled when the
                // fragment's lifecycle is destroyed. position is used only here.
                nnFragment.lifecycleScope.launch {
                    OpenInfoViewJob(nnFragment, position).run()
                }
            }

            R.id.action_open_with -> {
                if (!nnFragment.validateFile(download))
                    return true
                // Open with and share use the content URI as a string when it is present, and
                // otherwise fall back to the stored file path.
                nnFragment.activity?.let { context ->
                    val uri =
                        download.update.contentUri?.toString()
                            ?: download.update.downloadFile
                    GenericFileProvider.IntentLauncher.viewFile(context, uri)
                }
            }

            R.id.action_share -> {
                if (!nnFragment.validateFile(download)) {
                    return true
                }
                nnFragment.activity?.let { context ->
                    val uri =
                        download.update.contentUri?.toString()
                            ?: download.update.downloadFile
                    GenericFileProvider.IntentLauncher.shareFile(context, uri)
                }
            }

            R.id.action_set_wallpaper -> {
                if (!nnFragment.validateFile(download)) {
                    return true
                }
                // A non-cancellable loading dialog is shown before the wallpaper request. The
                // request itself uses downloadUri, not the contentUri that open and share use.
                nnFragment.activity?.let { context ->
                    GiftBoxDialog.show(
                        context,
                        modeRes = R.raw.defaultloading,
                        type = ImageView.ScaleType.FIT_CENTER,
                        message = nnFragment.getString(R.string.message_setting_wallpaper),
                        cancelable = false,
                        negativeText = context.getString(R.string.btn_cancel),
                        stopDownloading = false,
                        callback = {},
                    )

                    val contentUri = download.update.downloadUri
                    if (contentUri != null) {
                        nnFragment.viewModel.setWallpaper(contentUri)
                    } else {
                        context.showToast(R.string.error_open_file, 0)
                    }
                }
            }

            R.id.action_repost -> {
                nnFragment.shareDownload(download)
            }

            R.id.action_resync_gallery -> {
                if (!nnFragment.validateFile(download)) {
                    return true
                }
                nnFragment.activity?.let {
                    // Gallery resync passes the plain file path, with ShowResyncSuccess as the
                    // completion callback.
                    val processUri = download.update.downloadFile
                    nnFragment.viewModel.resyncToGallery(
                        processUri,
                        ShowResyncSuccess(fragment)
                    )
                }
            }

            R.id.action_rename -> {
                nnFragment.ensureFileAccess(download)
            }

            R.id.action_copy_url -> {
                // Copies the original URL when present, else the download URL. With no context the
                // clipboard is null and nothing is copied.
                val url = download.update.originalUrl ?: download.update.url
                val clipboard =
                    nnFragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip = ClipData.newPlainText("", url)
                clipboard?.let {
                    it.copyToClipboard(clip, nnFragment.context, R.string.message_download_url_copied)
                }
            }

            R.id.action_copy_caption -> {
                val clipboard =
                    nnFragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip = ClipData.newPlainText("", download.update.caption)
                clipboard?.let {
                    it.copyToClipboard(clip, nnFragment.context, R.string.message_caption_copied)
                }
            }

            R.id.action_copy_meta -> {
                val meta = LinkedList<String>()
                // Collects every hashtag in the caption as # followed by non-whitespace, so
                // trailing punctuation stays attached. Example: caption "Sunset #beach, #sea!"
                // yields "#beach," and "#sea!", copied as "#beach, #sea!".
                val hastagPattern = Pattern.compile("""#(\S+)""")
                // A null caption is matched as empty text, so it gives no tags and ends in the
                // error toast.
                val matcher = hastagPattern.matcher(download.update.caption ?: "")
                while (matcher.find()) {
                    meta.add("#" + matcher.group(1))
                }
                if (meta.isEmpty()) {
                    nnFragment.context?.showToast(R.string.error_no_meta_found, 0)
                    return true
                }
                val clipboard =
                    nnFragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip = ClipData.newPlainText(
                    "",
                    meta.joinToString(" ") { it }
                )
                clipboard?.let {
                    it.copyToClipboard(clip, nnFragment.context, R.string.message_meta_copied)
                }
            }

        }
        return true
    }
}
