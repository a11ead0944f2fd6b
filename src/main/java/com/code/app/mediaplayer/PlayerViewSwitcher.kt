/*
 * Acts as a media player callback that shows one of two views for each media item and attaches the
 * player to that view. It also sets artwork on the styled view and detaches both views when an
 * action is performed.
 */
package com.code.app.mediaplayer

import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.ui.PlayerControlView
import model.MediaData

/**
 * Switches between the player views and attaches the player to the shown one
 */
class PlayerViewSwitcher(private val playerView: StyledPlayerView?,
                         private val secondaryView: PlayerControlView?) : MediaPlayer.MediaPlayerCallback {

    override fun onMediaItemChanged(player: Player?, playVideo: Boolean) {
        // Handle view switcher
        if (!playVideo) {
            playerView?.setVisibility(View.VISIBLE)
            if (secondaryView != null && secondaryView.isVisible()) {
                secondaryView.setVisibility(View.GONE)
            }
            // The secondary view is hidden but keeps its player until onActionPerformed detaches
            // both views.
            playerView?.setPlayer(player)
        } else {
            playerView?.setVisibility(View.GONE)
            if (secondaryView != null) {
                if (secondaryView.isVisible())
                    // A control view that is already visible is asked to show its controls again
                    // instead of having its visibility set.
                    secondaryView.show()
                else
                    secondaryView.setVisibility(View.VISIBLE)
            }
            secondaryView?.setPlayer(player)
        }
    }

    override fun onMetadataReady(metadata: ExoPlayer?, media: MediaData, largeIcon: BitmapDrawable?) {
        // Show artwork
        playerView?.setDefaultArtwork(largeIcon)
    }

    override fun onActionPerformed() {
        // Detach the player from the views
        playerView?.setPlayer(null)
        secondaryView?.setPlayer(null)
    }
}
