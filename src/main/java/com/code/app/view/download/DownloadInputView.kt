/*
 * Shows a horizontally paged list of FileInfo entries with select-all and image-option buttons.
 * onFinishInflate binds the child views, and setup must then run once before any other method,
 * because it creates the adapter they all use. addOrMergeFileInfo merges an incoming entry into
 * one matching by URL or shared non-empty hash, or appends it; setFileList replaces the whole
 * list. Both list-changing methods end in updateImageOptionVisibility, which derives the button
 * visibility from the adapter contents. moveToNextImageOption and moveToPrevImageOption cycle the
 * selected child of every image-option entry together.
 */
package com.code.app.view.download

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.code.app.downloader.model.FileInfo
import com.code.app.utils.FileUtils
import com.code.app.view.base.BaseActivity
import com.code.app.view.download.filelist.FileInfoListViewModel
import app.download.ui.FileInfoAdapter
import app.downloader.client.guessFileName
import instadownload.advanceddownloader.com.R
import app.ui.PageIndicatorDecoration
import restrictions.RestrictedMediaException
import java.io.File

class DownloadInputView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    lateinit var etDownloadURL: EditText
    lateinit var tvFileInfo: TextView
    lateinit var tvErrorMessage: TextView
    lateinit var ibInfoReload: ImageButton
    lateinit var fileListView: RecyclerView
    lateinit var ibSelectAllDownload: ImageButton
    lateinit var ibNextImageOption: ImageButton
    lateinit var ibPrevImageOption: ImageButton

    lateinit var adapter: FileInfoAdapter
    private lateinit var viewModel: FileInfoListViewModel
    /**
     * setupDone makes setup idempotent, so a second call, even from another activity, is ignored.
     */
    private var setupDone = false

    /**
     * This reads the lateinit adapter, so calling it before setup throws
     * UninitializedPropertyAccessException.
     */
    val fileCount: Int
        get() {
            return adapter.itemCount
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // In a layout-editor preview the child views are not looked up, so the lateinit fields
        // stay unset.
        if (isInEditMode) return

        etDownloadURL = findViewById(R.id.etURL)
        tvFileInfo = findViewById(R.id.tvInfo)
        tvErrorMessage = findViewById(R.id.tvMessage)
        ibInfoReload = findViewById(R.id.ibReload)
        fileListView = findViewById(R.id.listView)
        ibSelectAllDownload = findViewById(R.id.ibSelectAll)
        ibNextImageOption = findViewById(R.id.ibNextImage)
        ibPrevImageOption = findViewById(R.id.ibPrevImage)
    }

    fun setFileList(fileList: List<FileInfo>) {
        // If the caller passes adapter.data itself, clearing it first would empty the source too,
        // so the copy is skipped and only the refresh below runs.
        if (fileList !== adapter.data) {
            adapter.data.clear()
            adapter.data.addAll(fileList)
        }
        adapter.notifyDataSetChanged()
        updateImageOptionVisibility()
    }

    fun setup(activity: BaseActivity) {
        if (!setupDone) {
            setupDone = true
            viewModel = activity.createViewModel(FileInfoListViewModel::class.java)
            adapter = FileInfoAdapter(fileListView, viewModel, activity).apply {
                setLoadMoreEnabled(false)
                refreshListener?.setAllowRefresh(false)
            }
            // A horizontal layout manager with PagerSnapHelper makes the list snap one entry per
            // page.
            fileListView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(fileListView)
            fileListView.addItemDecoration(PageIndicatorDecoration())

            // Starting from an empty list hides the list and all buttons until entries arrive.
            setFileList(arrayListOf())
        }
    }

    /**
     * Each image-option entry with children advances and wraps: with 3 children, index 2 becomes
     * DEFAULT_POSITION 0.
     */
    fun moveToNextImageOption() {
        if (adapter.data.size == 0) return
        for (file in adapter.data) {
            val listSize = file.children?.size ?: 0
            if (listSize > 0 && file.isImageOption) {
                val index = file.selectedIndex.let {
                    if (it + 1 < listSize) it + 1 else DEFAULT_POSITION
                }
                applyFileIndex(file, index)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Stepping back wraps to the last child: with 3 children, index 0 becomes 2.
     */
    fun moveToPrevImageOption() {
        if (adapter.data.size == 0) return
        for (file in adapter.data) {
            val listSize = file.children?.size ?: 0
            if (listSize > 0 && file.isImageOption) {
                val index = file.selectedIndex.let {
                    if (it - 1 >= 0) it - 1 else listSize - 1
                }
                applyFileIndex(file, index)
            }
        }
        adapter.notifyDataSetChanged()
    }


    /**
     * The scan is linear and the first match wins. A match needs equal URLs, or hashes that are
     * non-empty on both sides and equal. The returned object is the one now held in the list.
     */
    fun addOrMergeFileInfo(fileInfo: FileInfo): FileInfo {
        var existingModel: FileInfo? = null
        var existingIndex = -1
        val listSize = adapter.itemCount
        for (i in 0 until listSize) {
            val model = adapter.getItem(i) as FileInfo? ?: continue
            if (model.url == fileInfo.url || (!model.hash.isNullOrEmpty() && !fileInfo.hash.isNullOrEmpty() && model.hash == fileInfo.hash)) {
                existingModel = model
                existingIndex = i
                break
            }
        }

        // Incoming values overwrite only when they are non-empty or positive, and the checked and
        // expanded flags can only be raised to true, never cleared.
        if (existingModel != null) {
            with(existingModel) {
                // We should not overwrite existing custom name
                // during merge.
                if (!this.isCustomName && fileInfo.fileName.length > 0) {
                    if (this.fileName.isEmpty()) {
                        this.fileName = fileInfo.fileName
                    } else {
                        val newExtension = File(fileInfo.fileName).extension
                        val derivedExtension: String? = if (fileInfo.mimeType.isNullOrEmpty() == false)
                            MimeTypeMap.getSingleton().getExtensionFromMimeType(fileInfo.mimeType)
                        else null

                        // A "bin" extension from the MIME map is treated as unknown, so the
                        // extension of the incoming file name is used instead.
                        if (derivedExtension != null && derivedExtension != "bin") {
                            if (derivedExtension == newExtension) {
                                if (!this.fileName.endsWith(newExtension)) {
                                    this.fileName += "." + newExtension
                                }
                            } else if (!this.fileName.endsWith(derivedExtension)) {
                                this.fileName += ".$derivedExtension"
                            }
                        } else if (!this.fileName.endsWith(newExtension)) {
                            this.fileName += ".$newExtension"
                        }
                    }
                }

                if (fileInfo.fileSize > 0) {
                    this.fileSize = fileInfo.fileSize
                }
                if (fileInfo.sizeRange.length > 0) {
                    this.sizeRange = fileInfo.sizeRange
                }
                if (!fileInfo.pageTitle.isNullOrEmpty()) {
                    this.pageTitle = fileInfo.pageTitle
                }
                if (!fileInfo.mimeType.isNullOrEmpty()) {
                    this.mimeType = fileInfo.mimeType
                }
                if (!fileInfo.referer.isNullOrEmpty()) {
                    this.referer = fileInfo.referer
                }

                // Copy auth data
                if (!fileInfo.authCookie.isNullOrEmpty() && errorCause !is RestrictedMediaException) {
                    this.authCookie = fileInfo.authCookie
                    this.authHeader = fileInfo.authHeader
                }

                if (fileInfo.isChecked) {
                    this.isChecked = fileInfo.isChecked
                }

                if (fileInfo.isExpanded) {
                    this.isExpanded = fileInfo.isExpanded
                }

                // Children are taken only when the existing entry is not yet a group. Each child's
                // groupId is set to the existing entry's groupId.
                if (fileInfo.isGroup && !this.isGroup) {
                    if (fileInfo.children != null) {
                        for (c in fileInfo.children!!) {
                            c.groupId = groupId
                        }
                        this.children = fileInfo.children
                    } else this.children = null
                }
                with(this) {
                    // Unlike the other fields, this is copied as is, so a merge can clear a
                    // custom-name flag that guarded the name merge above.
                    this.isCustomName = fileInfo.isCustomName
                    if (this.displayName.isNullOrEmpty()) {
                        this.displayName = this.fileName
                    }
                }
            }

            // Names are sanitized only after merging, and the row is redrawn in place at its old
            // index.
            normalizeFileInfo(existingModel)
            adapter.notifyItemChanged(existingIndex)
        } else {
            // The caller's object itself is appended, so the returned reference and the list entry
            // are the same.
            val newModel = fileInfo
            normalizeFileInfo(newModel)
            val curList = adapter.data
            curList.add(newModel)
            adapter.notifyItemInserted(curList.size - 1)
            adapter.onItemsAdded(1)
        }

        updateImageOptionVisibility()

        return existingModel ?: fileInfo
    }

    /**
     * No items hides the list, and exactly 1 item hides select-all. Both arrow buttons show only
     * when some entry is an image option.
     */
    private fun updateImageOptionVisibility() {
        fileListView.visibility = if (adapter.itemCount == 0) View.GONE
        else View.VISIBLE

        ibSelectAllDownload.visibility = if (adapter.itemCount > 1) View.VISIBLE
        else View.GONE

        val hasImageCollection = adapter.data.any{ it.isImageOption }
        ibNextImageOption.visibility = if (hasImageCollection) View.VISIBLE
        else View.GONE

        ibPrevImageOption.visibility = if (ibNextImageOption.visibility == View.VISIBLE) View.VISIBLE
        else View.GONE
    }

    companion object {
        const val DEFAULT_POSITION = 0

        /**
         * getOrNull makes an out-of-range index safe: the index is stored, but pageTitle stays
         * unchanged.
         */
        private fun applyFileIndex(file: FileInfo, itemIndex: Int) {
            file.selectedIndex = itemIndex
            file.children?.getOrNull(itemIndex)?.pageTitle?.let { title ->
                if (title.isNotEmpty()) {
                    file.pageTitle = title
                }
            }
        }

        @JvmStatic
        fun normalizeFileInfo(fileInfo: FileInfo) {
            fileInfo.fileName = FileUtils.sanitizeFileName(fileInfo.fileName)
            fileInfo.displayName = fileInfo.displayName?.let { FileUtils.sanitizeFileName(it) }
            // Only custom-name entries left with no names at all get a name. It is whatever
            // guessFileName returns for the URL, cut before its first dot, so "photo.final.jpg"
            // becomes "photo".
            if (fileInfo.isCustomName && fileInfo.fileName.isEmpty() && fileInfo.displayName.isNullOrEmpty()) {
                guessFileName(fileInfo.url, null, null).let { guessedName ->
                    val dotIndex = guessedName.indexOf('.')
                    if (dotIndex != -1) guessedName.substring(0, dotIndex)
                    else guessedName
                }.let { nameWithoutExt ->
                    fileInfo.fileName = nameWithoutExt
                    fileInfo.displayName = fileInfo.fileName
                }
            }
        }
    }
}
