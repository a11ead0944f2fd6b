/*
 * A Glide target that shows a download-complete notification twice: first without an image when
 * loading starts, then again with the bitmap once the thumbnail is ready.
 */
package com.code.app.downloader.manager

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadUpdate
import com.bumptech.glide.request.target.CustomTarget as SizedTarget
import com.bumptech.glide.request.transition.Transition

internal class ThumbnailTarget(
    width: Int,
    height: Int,
    private val manager: NotificationHelper,
    private val context: Context,
    private val config: DownloadConfig,
    private val update: DownloadUpdate,
    private val fileName: String,
    private val folderPath: String
) : SizedTarget<Drawable>(width, height) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        (resource as? BitmapDrawable)?.let {
            manager.showDownloadComplete(
                context,
                config,
                update,
                fileName,
                folderPath,
                it.bitmap
            )
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {}

    /**
     * This runs before the load, so the completion notification appears even if the thumbnail
     * never loads.
     */
    override fun onLoadStarted(placeholder: Drawable?) {
        manager.showDownloadComplete(context, config, update, fileName, folderPath, null)
    }
}
