/*
 * Builds one gallery page around a given PhotoView. It inflates list_item_gallery, sets up its
 * StyledPlayerView and puts the photo view inside photoContainer. It wraps the view, photo and
 * player in a PlayerViewHolder. It then adds that holder to the fragment's visibility manager
 * listeners, so the visibility manager can reach each page it creates.
 */
package com.code.app.view.download

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import instadownload.advanceddownloader.com.R
import com.github.chrisbanes.photoview.PhotoView
import app.ui.holder.ItemViewHolder
import app.ui.holder.ViewHolderFactory
import app.player.PlayerViewHolder

internal class GalleryViewFactory(private val fragment: DownloadListFragment) : ViewHolderFactory {

    override fun create(photoView: PhotoView): ItemViewHolder {
        val visibilityManager = fragment.visibilityManager
        // Inflated with a null root, so the layout is not attached here and no parent layout
        // params are applied.
        val view = LayoutInflater.from(photoView.context).inflate(R.layout.list_item_gallery, null)
        val playerView = view.findViewById<StyledPlayerView>(R.id.playerView)
        // Player controls do not appear on their own. Once shown, they hide after 3000 ms.
        playerView.setControllerAutoShow(false)
        playerView.setControllerShowTimeoutMs(3000)
        playerView.setUseArtwork(true)
        playerView.setShowBuffering(1)
        view.findViewById<FrameLayout>(R.id.photoContainer).addView(photoView)
        val holder = PlayerViewHolder(view, photoView, playerView)
        // Register the holder once for visibility tracking
        val items = visibilityManager.listeners
        // indexOf compares with equals, so a holder equal to one already listed is not added
        // twice.
        if (items.indexOf(holder) == -1) {
            items.add(holder)
        }
        return holder
    }
}
