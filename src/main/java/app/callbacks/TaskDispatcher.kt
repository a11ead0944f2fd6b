package app.callbacks

import android.view.View
import app.player.PlayerViewHolder
import com.chartboost.sdk.impl.x1_2
import com.code.app.mediaplayer.AudioPlayerService
import com.code.app.mediaplayer.PlayerManager
import com.code.app.view.download.DownloadListViewModel
import com.code.data.scrapper.webview.WebViewScrapper
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.ui.DefaultTimeBar
import timber.log.Timber
import state.IndexState
import video.VideoSurfaceView
import java.util.Collections

/**
 * Runs one action chosen by kind against target; target must be the type that kind casts to, or
 * the cast throws ClassCastException.
 */
class TaskDispatcher(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Sets the index to -1.
            0 -> (target as IndexState).index = -1
            1 -> {
                // fails unconditionally
                target as androidx.room.a0_2
                Collections.emptyList<Any>()
                throw NullPointerException()
            }
            2 -> {
                // fails unconditionally
                target as androidx.room.c0_2
                throw NullPointerException()
            }
            3 -> x1_2.a(target as x1_2)
            4 -> {
                val pm = target as PlayerManager
                // Updates the foreground notification only while nothing is playing; a playing
                // manager is left untouched.
                if (!pm.isPlaying) AudioPlayerService.NotificationHelper.updateForeground(false)
            }
            5 -> DownloadListViewModel.executePendingReload(target as DownloadListViewModel)
            6 -> {
                val holder = target as PlayerViewHolder
                try {
                    // The layout flags are set only while the holder is active. The player is
                    // released either way.
                    if (holder.active) {
                        holder.playerView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        holder.imageView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }
                    // The listener is removed before release so it cannot be called on a released
                    // player. Nulling the field makes a second run a no-op.
                    holder.player?.removeListener(holder.playerListener)
                    holder.player?.release()
                    holder.player = null
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }
            7 -> WebViewScrapper.cancelAction(target as WebViewScrapper)
            8 -> (target as DashMediaSource).A(false)
            9 -> (target as DefaultTimeBar).f(false)
            10 -> (target as com.google.android.exoplayer2.ui.d_2).n()
            11 -> {
                val renderer = target as VideoSurfaceView
                val surface = renderer.surface
                // Listeners are told before the surface is released, so they can stop drawing into
                // it. No surface means nothing to notify.
                if (surface != null) for (it in renderer.surfaceListeners) it.onSurfaceDestroyed()

                renderer.surfaceTexture?.release()
                surface?.release()
                renderer.surfaceTexture = null
                renderer.surface = null
            }
            12 -> (target as com.google.android.material.timepicker.c_2).i()
            else -> {
                val fetch = target as com.tonyodev.fetch2.fetch.e_2
                // A closed target gets no post.
                if (!fetch.isClosed) {
                    val acknowledge = fetch.f.W(true)
                    val downloads = fetch.f.W(false)
                    fetch.e.post(com.tonyodev.fetch2.fetch.d_2(fetch, acknowledge, downloads))
                }
            }
        }
    }
}
