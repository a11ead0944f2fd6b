/*
 * Receives a Glide bitmap load sized width by height and hands the result to PlayerManager as
 * session metadata for one media item.
 */
package com.code.app.mediaplayer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import model.MediaData
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ArtworkLoadTarget(
    width: Int,
    height: Int,
    private val manager: PlayerManager,
    private val mediaItem: MediaData
) : CustomTarget<Bitmap>(width, height) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        manager.updateSessionMetadata(mediaItem, resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // On failure the default artwork resource still goes to the session, so the metadata is
        // updated either way.
        manager.updateSessionMetadata(mediaItem, manager.getDefaultArtwork(manager.defaultArtRes))
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
