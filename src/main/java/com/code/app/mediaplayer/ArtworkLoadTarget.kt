package com.code.app.mediaplayer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import model.MediaData

class ArtworkLoadTarget(
    width: Int,
    height: Int,
    private val manager: PlayerManager,
    private val mediaItem: MediaData
) : o4.c_2<Bitmap>(width, height) {

    override fun A(resource: Bitmap, transition: p4.d_2<in Bitmap>?) {
        manager.updateSessionMetadata(mediaItem, resource)
    }

    override fun D(errorDrawable: Drawable?) {
        // On failure the item still gets session metadata, using the default artwork.
        manager.updateSessionMetadata(mediaItem, manager.getDefaultArtwork(manager.defaultArtRes))
    }

    /**
     * Nothing to clear for a placeholder.
     */
    override fun F(placeholder: Drawable?) {}
}
