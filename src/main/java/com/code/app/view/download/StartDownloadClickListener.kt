/*
 * Turns the selected rows of the download input list into download requests when the start button
 * is clicked. Each selected row, or its chosen video or audio variation, gets a sanitised name and
 * extension, then the whole batch is validated. On errors, messages are written back onto the
 * adapter rows, the first bad row is scrolled to and focused, and nothing starts. Valid batches go
 * straight to the default location, or open a folder-choice sheet when the always-ask preference
 * is on.
 */
package com.code.app.view.download

import android.view.View
import android.widget.EditText
import app.downloader.client.guessFileName
import com.code.app.downloader.model.FileInfo
import com.code.app.sheetview.SheetView
import com.code.app.utils.FileUtils
import instadownload.advanceddownloader.com.R
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * copiedUrl is a shared reference, so the value current at click time is read. When it is set, the
 * social interactor for that URL is stopped first.
 */
class StartDownloadClickListener(
    val copiedUrl: Ref.ObjectRef<String?>,
    val owner: DownloadInputController
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        copiedUrl.element?.let {
            owner.socialInteractor.get().stopInteractor(it)
        }
        owner.activity?.let { activity ->
            owner.inputView?.let { input ->
                val downloads = ArrayList<FileInfo>()
                // downloads and rows stay index-aligned: downloads[i] is what gets downloaded, and
                // rows[i] is the adapter item it came from, which may be the same object.
                val rows = ArrayList<FileInfo>()
                for (i in 0 until input.adapter.itemCount) {
                    val item = input.adapter.getItem(i)
                    if (item?.isSelected == true) {
                        var download: FileInfo = item
                        // For video or audio with a chosen variation, the variation becomes the
                        // download and takes over the row's duration and trim settings.
                        if (item.isVideo || item.isAudio) {
                            val variations = item.variations
                            if (variations != null && !variations.isEmpty() && item.selectedIndex >= 0) {
                                download = variations[item.selectedIndex]
                                download.duration = item.duration
                                download.isTrimEnabled = item.isTrimEnabled
                                download.startTime = item.startTime
                                download.endTime = item.endTime
                            }
                        }
                        val sanitizedName = FileUtils.sanitizeFileName(download.fileName)
                        var nameWithExt = File(sanitizedName)
                        val baseName = nameWithExt.nameWithoutExtension
                        val finalExt = nameWithExt.extension
                        // The row's name is used unless it equals the base name already in the
                        // file name; a null row name falls back to the row's fileName. Example,
                        // with names that sanitising leaves unchanged: fileName "clip.mp4" and
                        // name "holiday" give finalName "holiday", an empty ext and finalExt
                        // "mp4", so fileName becomes "holiday.mp4".
                        if (baseName.isEmpty() || item.name != baseName) {
                            nameWithExt = File(FileUtils.sanitizeFileName(item.name ?: item.fileName))
                        }
                        val finalName = nameWithExt.nameWithoutExtension.trim()
                        val ext = nameWithExt.extension

                        download.name = finalName
                        when {
                            ext.isNotEmpty() -> download.fileName = "$finalName.$ext"
                            finalExt.isNotEmpty() -> download.fileName = "$finalName.$finalExt"
                            else -> download.fileName = finalName
                        }

                        // An extension is guessed from the URL and appended only when neither name
                        // carries one and the item is not a directory. An empty guess, or a guess
                        // without an extension, leaves the file name bare.
                        if (finalExt.isEmpty() && ext.isEmpty()) {
                            if (!download.isDirectory && File(download.fileName).extension.isEmpty()) {
                                val name = guessFileName(download.url, null, null)
                                if (name.isNotEmpty()) {
                                    val guessedExt = File(name).extension
                                    if (guessedExt.isNotEmpty())
                                        download.fileName = download.fileName + "." + guessedExt
                                }
                            }
                        }

                        downloads.add(download)
                        rows.add(item)
                    }
                }
                // With no selected rows the empty-list toast is shown and clearDialogs is skipped.
                if (downloads.isEmpty()) {
                    owner.showToast(R.string.error_download_list_empty)
                    return
                }
                val maxLength = input.resources.getInteger(R.integer.file_name_max_length)
                val maxLengthError = input.resources.getString(
                    R.string.error_file_name_too_long
                )
                val invalidName = input.resources.getString(R.string.error_file_empty)
                val invalidTime = input.resources.getString(R.string.error_invalid_time)
                var isError = false
                var errorFind: FileInfo? = null
                // Each item gets at most one error, checked in this order: empty name, a name
                // longer than the file_name_max_length resource, then invalid trim times.
                for ((index, item) in downloads.withIndex()) {
                    var invalidItem = false
                    if (item.name.isNullOrEmpty()) {
                        if (errorFind == null)
                            errorFind = item
                        item.error = invalidName
                        invalidItem = true
                    } else if (item.name!!.length > maxLength) {
                        if (errorFind == null)
                            errorFind = item
                        item.error = maxLengthError
                        invalidItem = true
                    } else if (item.isTrimEnabled) {
                        // Trim times are checked only when the duration is positive. An end in
                        // 1..start, or an end beyond the duration, fails. With duration 60 and
                        // start 10, an end of 5 or 70 fails, while an end of 0 or 30 passes.
                        if (item.duration > 0) {
                            val start = item.startTime
                            val end = item.endTime

                            if (end in 1..start || item.endTime > item.duration) {
                                if (errorFind == null)
                                    errorFind = item
                                item.error = invalidTime
                                invalidItem = true
                            }
                        }
                    }

                    if (invalidItem) {
                        isError = true
                        // The error is mirrored onto the adapter row, and errorFind is switched to
                        // that row so the lookup in the adapter items below can find it.
                        rows[index].error = item.error
                        if (errorFind === item)
                            errorFind = rows[index]
                    }
                }
                if (isError) {
                    input.adapter.notifyDataSetChanged()
                }
                errorFind?.let { errorItem ->
                    val pos = input.adapter.items.indexOf(errorItem)
                    if (pos >= 0 && pos < input.adapter.items.size) {
                        input.fileListView.scrollToPosition(pos)
                        // Right after scrolling, the holder may not be laid out yet; in that case
                        // no field receives focus.
                        var holder = input.fileListView.findViewHolderForPosition(pos)
                        if (holder == null) {
                            holder = input.fileListView.findViewHolderForAdapterPosition(pos)
                        }
                        holder?.itemView?.findViewById<EditText>(R.id.etName)?.requestFocus()
                    }
                }
                if (isError) {
                    owner.showToast(R.string.error_download_list_not_validated)
                    return
                }

                // Any YouTube item, flagged or matched by URL, rejects the whole batch.
                val unsupportedDownload = downloads.any {
                    it.isYoutube || DownloadInputController.isYoutubeUrl(it.url)
                }
                if (unsupportedDownload) {
                    owner.showToast(R.string.error_downloads_contains_unsupported_youtube_video)
                    return
                }

                val embeddedVideo = downloads.any {
                    it.isEmbedded
                }
                if (embeddedVideo) {
                    owner.showToast(R.string.error_downloads_contains_unsupported_embedded_video)
                    return
                }

                val preferences = owner.preferencesProvider.get()
                // The always-ask preference defaults to false, so without it the batch goes
                // straight to the default download location.
                val askForDir = preferences.getBoolean(
                    owner.context.getString(R.string.pref_key_download_location_always_ask),
                    false
                )
                if (askForDir) {
                    val sheet = SheetView.create(activity)
                    sheet.setMessageResource(R.string.message_select_download_folder)
                    // The sub-message is filled with the default and the recent download
                    // locations.
                    val subMessage = activity.getString(
                        R.string.message_select_download_folder_submessage,
                        owner.downloadLocation,
                        owner.getRecentDownloadLocation()
                    )
                    sheet.addText(subMessage, false, null, null, null, null, null, null, null, false, null)
                    // The sheet's three choices all receive the same downloads list: select a
                    // folder, use the default folder, or use the recent folder.
                    sheet.addTitle(
                        title = R.string.btn_select_folder,
                        image = R.drawable.ic_add_black_24dp,
                        onClickListener = SafPermissionLambda(activity, owner, downloads)
                    )
                    sheet.addTitle(
                        title = R.string.btn_use_default_folder,
                        image = R.drawable.ic_folder_black_24dp,
                        onClickListener = ApplyToSelectedLambda(activity, owner, downloads)
                    )
                    sheet.addButton(
                        owner.langContext.getString(R.string.btn_recent_folder),
                        R.drawable.ic_history_black_24dp,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        ApplyToSelectedNLambda(activity, owner, downloads)
                    )
                    sheet.addSpace(16f)
                    sheet.show(null)
                } else {
                    owner.downloadWithPermission(
                        downloads,
                        owner.downloadLocation,
                        activity
                    )
                }
                // clearDialogs runs after both branches, including right after the folder sheet is
                // shown. Every early return above skips it.
                owner.clearDialogs()
            }
        }
    }

}
