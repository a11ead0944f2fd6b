/*
 * Binds one FileInfo onto a file row: name fields, size, dimensions, duration texts, a preview
 * image, a selection checkbox and a spinner of variants. setVariable stores the item and sets
 * dirty bit 0x1; invalidateAll sets 0x2; both request a rebind. executeBindings then snapshots and
 * clears the bits under the lock, derives every display value from the item and writes the views
 * only when 0x1 or 0x2 was set. Bits 0x4 through 0x80 record which branch of a derived boolean
 * applies and are read later in the same pass.
 */
package app.binding

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import android.widget.SimpleAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.code.app.downloader.model.Dimensions
import com.code.app.downloader.model.FileInfo
import com.code.app.utils.FileUtils
import com.code.app.utils.TimeFormatter
import instadownload.advanceddownloader.com.R
import timber.log.Timber

/**
 * mapBindings returns the 15 tagged views by index. The base class takes 14 of them, index 0 is
 * the root and index 3 is the thumbnail kept here. A layout with a different view order makes
 * these casts throw.
 */
class FileInfoBinding private constructor(
    bindingComponent: DataBindingComponent,
    view: View,
    boundViews: Array<Any?>
) : ViewDataBindingBase(
    bindingComponent,
    view,
    boundViews[14] as CheckBox,
    boundViews[4] as EditText,
    boundViews[8] as ImageButton,
    boundViews[9] as ImageView,
    boundViews[2] as ImageView,
    boundViews[12] as EditText,
    boundViews[11] as EditText,
    boundViews[10] as LinearLayout,
    boundViews[7] as AppCompatSpinner,
    boundViews[1] as TextView,
    boundViews[6] as TextView,
    boundViews[13] as TextView,
    boundViews[5] as TextView
) {
    constructor(view: View, bindingComponent: DataBindingComponent) : this(
        bindingComponent,
        view,
        ViewDataBinding.mapBindings(bindingComponent, view, 15, null, null)
    )

    /**
     * Starts with every bit set. The init block replaces it with 0x2 before any bind runs.
     */
    var dirtyFlags: Long = -1
    val thumbnail: AppCompatImageView

    init {
        // Every visibility update below goes through mBindingComponent.dataBindingUtils, so a
        // component must be present.
        ensureBindingComponentIsNotNull(BindingUtils::class.java)
        // Clears the layout tags that mapBindings used to locate each view.
        checkBox.setTag(null)
        fileNameEdit.setTag(null)
        actionButton.setTag(null)
        actionIcon.setTag(null)
        previewImage.setTag(null)
        (boundViews[0] as ConstraintLayout).setTag(null)
        thumbnail = boundViews[3] as AppCompatImageView
        thumbnail.setTag(null)
        durationEdit.setTag(null)
        downloadedEdit.setTag(null)
        detailsLayout.setTag(null)
        dimensionSpinner.setTag(null)
        nameText.setTag(null)
        dimensionText.setTag(null)
        sizeText.setTag(null)
        progressText.setTag(null)
        // Registers this binding on the root so it can be looked up from the view.
        view.setTag(R.id.dataBinding, this)
        // Schedules the first full bind.
        invalidateAll()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // No bound field is observable, so no field change needs a rebind.
        return false
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Overwrites rather than ORs. A pending 0x1 is dropped, but 0x2 alone still triggers a
            // full bind because both bits are in the 0x3 mask.
            dirtyFlags = 0x2L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        var variableSet = true
        // variableId is ignored, so any id sets fileInfo. A value that is not a FileInfo throws
        // ClassCastException, and the result is always true.
        fileInfo = value as FileInfo?
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        notifyChange()
        requestRebind()
        return variableSet
    }

    override fun executeBindings() {
        var dirtyFlags: Long
        // Snapshot and clear in one locked step. A setVariable after this point sets its bit again
        // and requests another pass, so the change is not lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0L
        }
        val localFileInfo = fileInfo
        var isFetched = false
        var dimensions: Dimensions? = null
        var listItems: List<FileInfo>? = null
        var thumbnailPath: String? = null
        var fileSize = 0L
        var showSizeText = false
        var selectedDimensionPosition = 0
        var downloadedSize = 0L
        var isSelected = false
        var showThumbnail = false
        var totalDuration = 0L
        var canChooseVariant = false
        var infoNameText: String? = null
        var contentLength = 0L
        var fileNameText: String? = null
        var hasDuration = false
        var hasDimensions = false
        var showPreviewImage = false
        var dimensionTextValue: String? = null
        var sizeTextValue: String? = null
        var downloadedSizeText: String? = null
        var durationText: String? = null
        // Mask 0x3 means the item changed or a full invalidation is pending. Without either,
        // nothing is recomputed and no view is written.
        if ((dirtyFlags and 0x3L) != 0L) {
            if (localFileInfo != null) {
                // The item counts as fetched once its size is positive or its mime type is known.
                // For example, size 0 with a mime type set is still fetched.
                isFetched = localFileInfo.fileSize > 0 || localFileInfo.mimeType != null
                dimensions = localFileInfo.dimensions
                listItems = localFileInfo.variants
                thumbnailPath = localFileInfo.thumbnail
                fileSize = localFileInfo.fileSize
                showSizeText = localFileInfo.fileSize > 0
                selectedDimensionPosition = localFileInfo.selectedIndex
                // startTime feeds downloadedEdit and endTime feeds durationEdit, each formatted as
                // a duration, while duration itself drives the progress text.
                downloadedSize = localFileInfo.startTime
                isSelected = localFileInfo.isSelected
                showThumbnail = localFileInfo.isVideo || localFileInfo.isAudio
                totalDuration = localFileInfo.duration
                canChooseVariant = localFileInfo.isTrimmable || localFileInfo.isRegionEditable
                infoNameText = localFileInfo.name
                contentLength = localFileInfo.endTime
                fileNameText = localFileInfo.fileName
            }

            // 0x80 or 0x40 records isFetched, which the progress text reads below.
            if ((dirtyFlags and 0x3L) != 0L) {
                if (isFetched) {
                    dirtyFlags = dirtyFlags or 0x80L
                } else {
                    dirtyFlags = dirtyFlags or 0x40L
                }
            }
            // 0x20 or 0x10 records canChooseVariant for the action icon.
            if ((dirtyFlags and 0x3L) != 0L) {
                if (canChooseVariant) {
                    dirtyFlags = dirtyFlags or 0x20L
                } else {
                    dirtyFlags = dirtyFlags or 0x10L
                }
            }
            val width: Int
            val height: Int
            // Null dimensions give 0 x 0, which hasDimensions then hides.
            if (dimensions != null) {
                height = dimensions.height
                width = dimensions.width
            } else {
                width = 0
                height = 0
            }
            showPreviewImage = thumbnailPath != null
            // Computed even for a null item, from the zero defaults.
            sizeTextValue = FileUtils.formatFileSize(fileSize)
            downloadedSizeText = TimeFormatter.formatDuration(downloadedSize)
            hasDuration = totalDuration > 0L
            durationText = TimeFormatter.formatDuration(contentLength)
            // 0x8 or 0x4 records hasDuration for the progress text visibility.
            if ((dirtyFlags and 0x3L) != 0L) {
                if (hasDuration) {
                    dirtyFlags = dirtyFlags or 0x8L
                } else {
                    dirtyFlags = dirtyFlags or 0x4L
                }
            }
            hasDimensions = width > 0
            // Only width is checked for visibility. For example, 1920 by 1080 gives "1920 x 1080",
            // shown because the width is above 0.
            dimensionTextValue = width.toString() + " x " + height
        }
        // Without a duration, the text is visible for video or audio items. Below, a positive
        // duration forces it visible, so the net rule is hasDuration or isVideo or isAudio.
        var showProgressText =
            if ((dirtyFlags and 0x4L) != 0L && localFileInfo != null) (localFileInfo.isVideo || localFileInfo.isAudio) else false
        // When fetched, the text shows the total duration. Otherwise it is replaced below by
        // "Fetching...".
        var progressTextValue: String? =
            if ((dirtyFlags and 0x80L) != 0L) TimeFormatter.formatDuration(totalDuration) else null
        // The net rule is that the item can choose a variant and has at least one. For example, a
        // trimmable item with no variants keeps the icon hidden.
        var showActionIcon =
            if ((dirtyFlags and 0x20L) != 0L && localFileInfo != null) !localFileInfo.variants.isNullOrEmpty() else false
        if ((dirtyFlags and 0x3L) != 0L) {
            if (hasDuration) {
                showProgressText = true
            }

            if (!canChooseVariant) {
                showActionIcon = false
            }

            if (!isFetched) {
                progressTextValue = "Fetching..."
            }
        } else {
            // No rebind bit is set, so the values are reset and no view is written below.
            showActionIcon = false
            showProgressText = false
            progressTextValue = null
        }

        if ((dirtyFlags and 0x3L) != 0L) {
            // Writes the checkbox only when its state differs from the item.
            if (checkBox.isChecked != isSelected) {
                checkBox.isChecked = isSelected
            }
            TextViewBindingAdapter.setText(fileNameEdit, fileNameText)
            mBindingComponent.dataBindingUtils.setVisible(actionButton, showActionIcon)
            mBindingComponent.dataBindingUtils.setVisible(actionIcon, showActionIcon)
            // A failed image load is only logged and the rest of the bind continues. A null path
            // still goes to Glide, and the visibility set below hides the preview.
            try {
                com.bumptech.glide.Glide.with(previewImage).load(thumbnailPath).transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions().centerCrop()).into(previewImage)
            } catch (e: Throwable) {
                Timber.d(e)
            }
            mBindingComponent.dataBindingUtils.setVisible(previewImage, showPreviewImage)
            mBindingComponent.dataBindingUtils.setVisible(thumbnail, showThumbnail)
            TextViewBindingAdapter.setText(durationEdit, durationText)
            TextViewBindingAdapter.setText(downloadedEdit, downloadedSizeText)
            mBindingComponent.dataBindingUtils.setVisible(detailsLayout, showSizeText)
            // The spinner shares the action icon's visibility.
            mBindingComponent.dataBindingUtils.setVisible(dimensionSpinner, showActionIcon)
            // With null or empty variants, the spinner keeps whatever adapter it already had.
            if (listItems != null && listItems.isNotEmpty()) {
                val destination = listItems.map { item ->
                    val map = HashMap<String, String?>()
                    // An empty quality label counts as absent and falls back to the dimensions'
                    // text. With no dimensions either, the label is null.
                    var label = item.qualityLabel
                    if (label != null && label.isEmpty()) {
                        label = null
                    }
                    if (label == null) {
                        label = item.dimensions?.toString(null)
                    }

                    map["dimen"] = label
                    map
                }

                // SimpleAdapter copies each map's "dimen" entry into tvTitle of a
                // list_item_dimension row.
                val fromKeys = arrayOf("dimen")
                val toViewIds = intArrayOf(R.id.tvTitle)
                val spinnerAdapter = SimpleAdapter(
                    dimensionSpinner.context, destination, R.layout.list_item_dimension, fromKeys, toViewIds
                )
                dimensionSpinner.adapter = spinnerAdapter
                // An out-of-range index, such as -1 or 3 with two variants, leaves the spinner's
                // selection unchanged.
                if (selectedDimensionPosition >= 0 && selectedDimensionPosition < listItems.size) {
                    dimensionSpinner.setSelection(selectedDimensionPosition)
                }
            }

            TextViewBindingAdapter.setText(nameText, infoNameText)
            TextViewBindingAdapter.setText(dimensionText, dimensionTextValue)
            mBindingComponent.dataBindingUtils.setVisible(dimensionText, hasDimensions)
            TextViewBindingAdapter.setText(sizeText, sizeTextValue)
            mBindingComponent.dataBindingUtils.setVisible(sizeText, showSizeText)
            TextViewBindingAdapter.setText(progressText, progressTextValue)
            mBindingComponent.dataBindingUtils.setVisible(progressText, showProgressText)
        }

    }

}
