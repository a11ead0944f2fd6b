/*
 * Binds a DownloadItem's update onto a compact download row: progress widgets, a thumbnail, a
 * video badge, an action button, and title and subtitle text. mapBindings fills a 14-slot array,
 * and the private constructor passes five of the views to DownloadItemCompletedBaseBinding while
 * keeping the video badge as mboundImage. setVariable and setDownloadItemState store the item and
 * set bit 0x1, and invalidateAll sets bit 0x2; each asks for a rebind. executeBindings takes and
 * clears the flags under the lock. It then ORs extra local bits into its copy to pick which values
 * to read. Finally it calls the DownloadItemView setters and the BindingUtils helpers through
 * mBindingComponent.
 */
package app.binding

import androidx.databinding.adapters.TextViewBindingAdapter
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.download.DownloadItem
import com.code.app.view.download.DownloadItemView

/**
 * Slot 0 is the DownloadItemView root, slot 5 the action button, slot 1 the thumbnail, and slots 4
 * and 3 the title and subtitle views.
 */
class DownloadItemCompactBinding private constructor(bindingComponent: DataBindingComponent?, view: View, os: Array<Any?>) : DownloadItemCompletedBaseBinding(bindingComponent, view,
        os.get(0) as DownloadItemView,
        os.get(5) as ImageButton,
        os.get(1) as ImageView,
        os.get(4) as TextView,
        os.get(3) as TextView
) {
    companion object {
        @JvmField
        val sViewsWithIds: SparseIntArray = SparseIntArray()
        /**
         * Slots 6 to 13 hold views found by ID; executeBindings never writes to them directly.
         */
        init {
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.tvDownloaded, 6)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.progressBar, 7)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.tvPercent, 8)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.tvSpeed, 9)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.tvETA, 10)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.ibDelete, 11)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.ibDownload, 12)
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.ibInfo, 13)
        }
    }

    @JvmField
    var mDirtyFlags:kotlin.Long = -1L

    constructor(view: View, bindingComponent: DataBindingComponent?) : this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 14, null, DownloadItemCompactBinding.Companion.sViewsWithIds))

    @JvmField
    val mboundImage: ImageView

    init {
        this.ensureBindingComponentIsNotNull(BindingUtils::class.java);
        this.downloadItemView.setTag(null);
        this.actionButton.setTag(null);
        this.thumbnailView.setTag(null);
        this.mboundImage = os.get(2) as ImageView
        this.mboundImage.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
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
     * variableId is not checked; any value that is not a DownloadItem or null throws
     * ClassCastException at the cast.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        setDownloadItemState(value as DownloadItem?)
        return true
    }

    /**
     * notifyChange runs before requestRebind, so observers of this binding hear of the new item
     * before the views are refreshed.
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
        val itemChanged = dirtyFlags and 0x3L
        val itemUpdate: DownloadUpdate?
        val thumb: String?
        val title: String?
        val groupTitle: String?
        val itemUpdateIsVideo: Boolean
        val isThumbEmpty: Boolean
        val hasTitle: Boolean
        val videoIconVisible: Boolean
        // The bits 0x4 to 0x80 set below live only in the local dirtyFlags and act as branch
        // selectors: 0x4 or 0x8 for not-video or video, 0x10 or 0x20 for a thumb present or empty,
        // and 0x40 or 0x80 for a title absent or present.
        if (itemChanged != 0L) {
            itemUpdate = item?.update
            if (itemUpdate != null) {
                thumb = itemUpdate.downloadThumb
                videoIconVisible = itemUpdate.isVideo
                title = itemUpdate.downloadTitle
                groupTitle = itemUpdate.downloadGroupTitle
                itemUpdateIsVideo = itemUpdate.isVideo
            } else {
                thumb = null
                title = null
                groupTitle = null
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
            // TextUtils.isEmpty treats null and "" alike, so a missing update counts as an empty
            // thumb and title.
            isThumbEmpty = TextUtils.isEmpty(thumb)
            val isTitleEmpty = TextUtils.isEmpty(title)
            if ((dirtyFlags and 0x3L) != 0L) {
                if (isThumbEmpty) {
                    dirtyFlags = dirtyFlags or 0x20L
                } else {
                    dirtyFlags = dirtyFlags or 0x10L
                }
            }
            hasTitle = !isTitleEmpty
            if ((dirtyFlags and 0x3L) != 0L) {
                // With no title, the subtitle falls back to the group title.
                dirtyFlags = dirtyFlags or (if (hasTitle) 0x80L else 0x40L)
            }
        } else {
            itemUpdate = null
            thumb = null
            groupTitle = null
            title = null
            videoIconVisible = false
            isThumbEmpty = false
            itemUpdateIsVideo = false
            hasTitle = false
        }
        val bindFlags = 0x3L and dirtyFlags
        // For example, title "clip" with group title "set" gives subtitle "clip"; an empty title
        // gives subtitle "set". The title view always receives the group title.
        val subtitle: String? = if (bindFlags != 0L) (if (!hasTitle) groupTitle else title) else null
        // The file path is read only when the thumb is empty (bit 0x20), because it is used only
        // as the fallback thumbnail.
        val downloadFile: String? = if ((0x20L and dirtyFlags) != 0L && itemUpdate != null) itemUpdate.downloadFile else null
        var thumbVisibility: Boolean
        if ((dirtyFlags and 0x4L) != 0L) {
            thumbVisibility = !isThumbEmpty
        } else {
            thumbVisibility = false
        }
        val thumbnail: String?
        if (bindFlags != 0L) {
            if (itemUpdateIsVideo) {
                thumbVisibility = true
            }
            thumbnail = if (isThumbEmpty) downloadFile else thumb
        } else {
            thumbnail = null
            thumbVisibility = false
        }
        if (bindFlags != 0L) {
            mBindingComponent.getDataBindingUtils()
            // A null item skips the progress, speed, ETA and state setters, leaving those widgets
            // as last set, while the images and texts below are still cleared.
            if (item != null) {
                this.downloadItemView.setSpeed(item)
                this.downloadItemView.setETA(item)
                this.downloadItemView.setProgress(item)
                this.downloadItemView.setDownloadState(item)
            }
            // The action button and the thumbnail share one visibility, so the button appears only
            // when a thumbnail does.
            mBindingComponent.getDataBindingUtils().setVisible(this.actionButton, thumbVisibility)
            mBindingComponent.getDataBindingUtils().setVisible(this.thumbnailView, thumbVisibility)
            mBindingComponent.getDataBindingUtils().setThumbnail(this.thumbnailView, thumbnail)
            mBindingComponent.getDataBindingUtils().setVisible(this.mboundImage, videoIconVisible)
            TextViewBindingAdapter.setText(this.titleView, groupTitle)
            TextViewBindingAdapter.setText(this.subtitleView, subtitle)
        }
    }
}
