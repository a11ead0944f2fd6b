/*
 * Binds a DownloadItem's update onto a full download row: progress widgets, a thumbnail, a video
 * badge and a single title view. mapBindings fills a 13-slot array, and the private constructor
 * passes the root DownloadItemView, the thumbnail and the title view to DownloadItemBaseBinding
 * while keeping slot 2 as the video badge. setVariable and setDownloadItemState store the item and
 * set bit 0x1, and invalidateAll sets bit 0x2; each asks for a rebind. executeBindings takes and
 * clears the flags under the lock and adds local selector bits. Those bits decide whether the
 * group title or file path is read at all before the views are written.
 */
package app.binding

import androidx.databinding.adapters.TextViewBindingAdapter
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.download.DownloadItem
import com.code.app.view.download.DownloadItemView

/**
 * Slot 0 is the root DownloadItemView, slot 1 the thumbnail and slot 3 the title view.
 */
class DownloadItemViewBinding private constructor(bindingComponent: DataBindingComponent?, view: View, os: Array<Any?>) : DownloadItemBaseBinding(bindingComponent, view,
        os.get(0) as DownloadItemView,
        os.get(1) as ImageView,
        os.get(3) as TextView
) {
    companion object {
        @JvmField
        val sViewsWithIds: SparseIntArray = SparseIntArray()
        /**
         * Slots 4 to 12 hold views found by ID; executeBindings writes to none of them.
         */
        init {
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.tvDescription, 4)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.tvDownloaded, 5)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.progressBar, 6)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.tvPercent, 7)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.tvSpeed, 8)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.tvETA, 9)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.ibDelete, 10)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.ibDownload, 11)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.ibInfo, 12)
        }
    }

    @JvmField
    var mDirtyFlags:kotlin.Long = -1L

    constructor(view: View, bindingComponent: DataBindingComponent?) : this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 13, null, DownloadItemViewBinding.Companion.sViewsWithIds))

    @JvmField
    val mboundImage: ImageView

    init {
        this.ensureBindingComponentIsNotNull(BindingUtils::class.java);
        this.downloadItemView.setTag(null);
        this.thumbnailView.setTag(null);
        this.mboundImage = os.get(2) as ImageView
        this.mboundImage.setTag(null);
        this.titleView.setTag(null);
        view.setTag(instadownload.advanceddownloader.com.R.id.dataBinding, this)
        invalidateAll()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // No bound field is observable, so no field change needs a rebind.
        return false
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2
        }
        requestRebind()
    }

    /**
     * variableId is not checked, so a value that is not a DownloadItem or null throws
     * ClassCastException.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        setDownloadItemState(value as DownloadItem?)
        return true
    }

    /**
     * The field is set before the dirty bit, so a rebind that sees bit 0x1 also reads the new
     * item.
     */
    override fun setDownloadItemState(item: DownloadItem?) {
        this.downloadItemState = item
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyChange()
        requestRebind()
    }

    override fun executeBindings() {
        var dirtyFlags: Long = 0L
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val item: DownloadItem? = this.downloadItemState
        var thumbVisibility: Boolean = false
        // Bits 0x1 and 0x2 both lead to a full recompute; with neither set, the method writes
        // nothing.
        val itemChanged = dirtyFlags and 0x3L
        val itemUpdate: DownloadUpdate?
        val thumb: String?
        val title: String?
        val itemUpdateIsVideo: Boolean
        val isThumbEmpty: Boolean
        val hasTitle: Boolean
        val videoIconVisible: Boolean
        // When the item or its update is null, every string becomes null and every flag false, so
        // the row is cleared on this pass.
        if (itemChanged != 0L) {
            itemUpdate = item?.update
            if (itemUpdate != null) {
                thumb = itemUpdate.downloadThumb
                videoIconVisible = itemUpdate.isVideo
                title = itemUpdate.downloadTitle
                itemUpdateIsVideo = itemUpdate.isVideo
            } else {
                thumb = null
                title = null
                videoIconVisible = false
                itemUpdateIsVideo = false
            }
            if (itemChanged != 0L) {
                if (itemUpdateIsVideo) {
                    dirtyFlags = dirtyFlags or 0x8L
                } else {
                    dirtyFlags = dirtyFlags or 0x4L
                }
            }
            isThumbEmpty = TextUtils.isEmpty(thumb)
            val isTitleEmpty = TextUtils.isEmpty(title)
            // 0x20 (empty thumb) gates reading downloadFile as the fallback image; 0x10 marks a
            // thumb that is present.
            if ((dirtyFlags and 0x3L) != 0L) {
                if (isThumbEmpty) {
                    dirtyFlags = dirtyFlags or 0x20L
                } else {
                    dirtyFlags = dirtyFlags or 0x10L
                }
            }
            hasTitle = !isTitleEmpty
            // 0x40 (no title) gates reading downloadGroupTitle, so the group title is fetched only
            // when it will be displayed.
            if ((dirtyFlags and 0x3L) != 0L) {
                if (hasTitle) {
                    dirtyFlags = dirtyFlags or 0x80L
                } else {
                    dirtyFlags = dirtyFlags or 0x40L
                }
            }
        } else {
            itemUpdate = null
            thumb = null
            title = null
            videoIconVisible = false
            isThumbEmpty = false
            itemUpdateIsVideo = false
            hasTitle = false
        }
        // These reads depend on the local bits set above; with no update, both stay null.
        val groupTitle: String? = if ((dirtyFlags and 0x40L) != 0L && itemUpdate != null) itemUpdate.downloadGroupTitle else null
        val downloadFile: String? = if ((dirtyFlags and 0x20L) != 0L && itemUpdate != null) itemUpdate.downloadFile else null
        val thumbShown: Boolean = if ((dirtyFlags and 0x4L) != 0L) !isThumbEmpty else false
        val bindFlags = dirtyFlags and 0x3L
        val textBuilder: String?
        val thumbnail: String?
        if (bindFlags != 0L) {
            // For example, title "clip" shows "clip"; an empty or null title shows the group title
            // instead, which may itself be null.
            textBuilder = if (hasTitle) title else groupTitle
            thumbnail = if (isThumbEmpty) downloadFile else thumb
            // A video is always shown. A non-video is shown only with a non-empty thumb; with an
            // empty thumb it stays hidden even though the file path becomes its thumbnail.
            thumbVisibility = if (itemUpdateIsVideo) true else thumbShown
        } else {
            thumbnail = null
            textBuilder = null
        }
        if (bindFlags != 0L) {
            mBindingComponent.getDataBindingUtils()
            // Progress, speed, ETA and state are updated only for a non-null item; otherwise those
            // widgets keep their previous values.
            if (item != null) {
                this.downloadItemView.setSpeed(item)
                this.downloadItemView.setETA(item)
                this.downloadItemView.setProgress(item)
                this.downloadItemView.setDownloadState(item)
            }
            mBindingComponent.getDataBindingUtils().setVisible(this.thumbnailView, thumbVisibility)
            // Visibility is set before the image source, so a hidden thumbnail still receives its
            // thumbnail value.
            mBindingComponent.getDataBindingUtils().setThumbnail(this.thumbnailView, thumbnail)
            mBindingComponent.getDataBindingUtils().setVisible(this.mboundImage, videoIconVisible)
            TextViewBindingAdapter.setText(this.titleView, textBuilder)
        }
    }
}
