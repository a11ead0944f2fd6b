/*
 * Plays one video inside a banner using an ExoPlayer styled view. The first setVideo call builds
 * the view's own muted PlayerManager and attaches this view as its output through a
 * PlayerViewSwitcher. Each call then loads a single-item queue and starts playback. Detaching from
 * the window releases that player, so a later setVideo builds a fresh one. setScaleType switches
 * between fit and zoom resizing, and zoom is the default applied after inflation.
 */
package com.code.app.easybanner.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.MimeTypeMap
import com.code.app.mediaplayer.PlayerConfig
import com.code.app.mediaplayer.PlayerManager
import com.code.app.mediaplayer.PlayerViewSwitcher
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.io.File
import model.MediaData

class BannerPlayerView(
    context: Context,
    attrs: AttributeSet?
) : StyledPlayerView(context, attrs) {

    private var player: PlayerManager? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // In the layout editor the view keeps the base class defaults.
        if (isInEditMode) return
        resizeMode = RESIZE_MODE_ZOOM
        controllerAutoShow = false
        // Controls do not appear on their own; once shown, they hide again after 3000 ms.
        controllerShowTimeoutMs = 3000
        useArtwork = true
    }

    fun setScaleType(scaleType: Int) {
        // Only 1 selects fit, which shows the whole frame inside the view; every other value,
        // including 0 or a negative one, fills the view with zoom.
        this.resizeMode = when(scaleType) {
            1 -> RESIZE_MODE_FIT
            else -> RESIZE_MODE_ZOOM
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the field after release means setVideo after a reattach builds a new player
        // instead of using the released one.
        player?.release()
        player = null
    }

    fun setVideo(url: String) {
        if (player == null) {
            // A player of its own, built the way PlayerConfig builds the shared one; PlayerManager
            // sets up its ExoPlayer as it is built. The banner plays muted.
            player = PlayerManager(context.applicationContext, PlayerConfig.bufferSize, PlayerConfig.priority, PlayerConfig.enableCache, false)
            player?.addPlayerViewSwitcher(PlayerViewSwitcher(this, null))
            player?.setPlayerVolume(0f)
        }

        // Any string starting with http, https included, is treated as remote; everything else is
        // read as a local path.
        if (url.startsWith("http")) {
            val uri = Uri.parse(url)
            // The extension is the text after the last dot of the last path segment, so
            // /media/clip.webm gives webm. With no dot, substringAfterLast returns the whole
            // segment; if the lookup finds no type, video/mp4 is used.
            val fileExtension = uri.path?.substringAfterLast("/")?.substringAfterLast(".").orEmpty()
            player?.setQueue(
                arrayListOf(
                    MediaData(
                        0,
                        "",
                        uri = uri,
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                            ?: "video/mp4",
                    )
                )
            )
        } else {
            val file = File(url.replace("file://", ""))
            player?.setQueue(
                arrayListOf(
                    MediaData(
                        0,
                        "",
                        uri = Uri.fromFile(file),
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
                            ?: "video/mp4",
                    )
                )
            )
        }

        // A repeat call reuses the existing player: its queue is replaced and play is called
        // again.
        player?.play()
    }
}
