/*
 * Handles a click in one of two ways chosen by kind, casting first and second to the types that
 * kind expects: kind 0 runs a callback and closes a sheet, and other kinds share the media item
 * being viewed.
 */
package com.code.app.sheetview

import android.view.View
import com.code.app.utils.GenericFileProvider
import com.code.app.view.download.DownloadListFragment
import app.player.MediaItem

class ActionClickListener(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (this.kind) {
            0 -> {
                val value = first as ((View) -> Unit)?
                val obj = second as SheetView
                value?.invoke(v)
                // Set before dismissing, so the dismiss handler sees the close as user-driven.
                obj.fromUser = true
                obj.dialog?.dismiss()
            }
            else -> {
                // Shares the media item currently shown in the viewer.
                val obj = first as DownloadListFragment
                val list = second as ArrayList<*>
                val viewer = obj.imageViewer ?: return
                val index = viewer.currentPosition()
                val ctx = obj.activity ?: return
                GenericFileProvider.shareFile(ctx, (list[index] as MediaItem).url)
            }
        }
    }
}
