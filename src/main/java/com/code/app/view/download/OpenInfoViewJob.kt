/*
 * Opens an info sheet for the download at a given list position. For images and videos it first
 * shows a loading dialog. It then reads the media's pixel size on the IO dispatcher and stores it
 * as the update's metadata, and closes the dialog. It then inflates the info layout bound to the
 * item and places it in a SheetView. Open and rename actions are added when they apply. run
 * suspends, so it must be called from a coroutine. The steps after the IO block resume on the
 * caller's dispatcher.
 */
package com.code.app.view.download

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Size
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.code.app.downloader.model.DownloadStatus
import com.code.app.sheetview.SheetView
import instadownload.advanceddownloader.com.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.GiftBoxDialog
import app.player.MediaItem
import timber.log.Timber
import java.io.File

internal class OpenInfoViewJob(private val fragment: DownloadListFragment, private val position: Int) {

    suspend fun run() {
        // Returns quietly when the fragment has no context, there is no adapter, or there is no
        // item at the position.
        val context = fragment.context ?: return
        val adapter = fragment.adapter ?: return
        val item = adapter.getItem(position) as DownloadItem? ?: return
        val downloadFile = item.update.downloadFile
        val mediaItem = MediaItem.MediaItemFactory.fromUri(item.update.downloadFileUri, downloadFile)
        // Type 1 is an image, type 2 a video
        if (mediaItem.type == 1 || mediaItem.type == 2) {
            val messageLoading = context.getString(R.string.message_get_file_info)
            val cancel = context.getString(R.string.btn_cancel)
            // The loading dialog appears before the blocking read so the user sees progress. Its
            // action lambda does nothing.
            GiftBoxDialog.show(
                context,
                R.raw.defaultloading,
                ImageView.ScaleType.FIT_CENTER,
                messageLoading,
                true,
                cancel,
                false
            ) {
                // Do nothing
            }

            withContext(Dispatchers.IO) {
                val size = if (mediaItem.type == 1) {
                    try {
                        val options = BitmapFactory.Options()
                        // With inJustDecodeBounds only the header is read, so no bitmap is
                        // allocated. outWidth is not positive when the file can't be decoded, which
                        // gives a null size.
                        options.inJustDecodeBounds = true
                        // Only the header is read, so even a large image costs little here.
                        BitmapFactory.decodeFile(downloadFile, options)
                        if (options.outWidth > 0 && options.outHeight > 0) Size(options.outWidth, options.outHeight) else null
                    } catch (error: Throwable) {
                        Timber.d(error)
                        null
                    }
                } else {
                    val metadataRetriever = MediaMetadataRetriever()
                    try {
                        // Prefers the stored content Uri and falls back to a file Uri built from
                        // the download path.
                        metadataRetriever.setDataSource(
                            context,
                            item.update.downloadFileUri
                                ?: Uri.fromFile(File(downloadFile))
                        )

                        val width =
                            metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        val height =
                            metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        // Either dimension can be missing, for example on a file without a video
                        // track, and that gives null. A non-numeric value makes parseInt throw
                        // NumberFormatException, which is caught below and also gives null.
                        if (width != null && height != null) Size(
                            Integer.parseInt(
                                width
                            ), Integer.parseInt(height)
                        ) else null
                    } catch (error: Throwable) {
                        Timber.d(error)
                        null
                    } finally {
                        // Runs on success and failure alike, so the retriever's native resources
                        // are always released.
                        metadataRetriever.release()
                    }
                }

                if (size != null) {
                    // Size.toString gives a width-x-height string, such as "1080x1920" for width
                    // 1080 and height 1920. When no size is found, the metadata is left as it was.
                    item.update.metadata = size.toString()
                }
            }

            // A failed cancel is only logged, and the shared dialog field is cleared either way,
            // so no old dialog is left behind for a later cancel.
            try {
                GiftBoxDialog.dialog?.cancel()
            } catch (error: Throwable) {
                //Just end the job
                Timber.d(error)
            }
            GiftBoxDialog.dialog = null
        }

        // Inflated with no parent, and the root is then added to the sheet's container by hand.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(
                fragment.requireContext()
            ), R.layout.layout_download_info, null, false
        )
        binding.setVariable(1, item)
        binding.executePendingBindings()

        val sheetView = SheetView.create(fragment.requireActivity())
        sheetView.container?.addView(binding.root)
        // A missing title shows as empty text.
        sheetView.updateMessage(item.update.downloadTitle ?: "", false, null, null, null)

        // The open action is offered only when a file path exists, since the viewer is opened at
        // this item's position.
        if (item.update.downloadFile.isNotEmpty()) {
            sheetView.addTitle(R.string.btn_open_file, R.drawable.ic_open_in_browser_black_24dp) {
                fragment.showImageViewer(position, null)
            }
        }

        // Renaming is offered only for completed downloads. It goes through the fragment's
        // file-access step first.
        if (item.update.status == DownloadStatus.COMPLETED) {
            sheetView.addTitle(R.string.btn_rename_file, R.drawable.ic_edit_black_24dp) {
                fragment.ensureFileAccess(item)
            }
        }
        sheetView.show(null)
    }
}
