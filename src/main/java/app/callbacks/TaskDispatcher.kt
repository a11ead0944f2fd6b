package app.callbacks

import android.view.View
import app.player.PlayerViewHolder
import com.code.app.mediaplayer.AudioPlayerService
import com.code.app.mediaplayer.PlayerManager
import com.code.app.view.download.DownloadListViewModel
import com.code.data.scrapper.webview.WebViewScrapper
import timber.log.Timber
import java.util.Collections

/**
 * Runs one action chosen by kind against target; target must be the type that kind casts to, or
 * the cast throws ClassCastException.
 *
 * R8 merged the app's runnables here together with runnables of libraries (ExoPlayer, Material,
 * Chartboost, Fetch2). Those libraries' own classes run their own runnables in this build, and no
 * code here creates a TaskDispatcher of their kinds: those kinds keep their place, say whose code
 * they were, and keep R8's merged body in a comment (it names library internals that no public
 * API offers).
 */
class TaskDispatcher(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Sets the index to -1 (a library's runnable).
            0 -> libraryOwned("an index reset")
            /* 0 -> (target as IndexState).index = -1 */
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
            3 -> libraryOwned("Chartboost")
            /* 3 -> x1_2.a(target as x1_2) */
            4 -> {
                val pm = target as PlayerManager
                // Updates the foreground notification only while nothing is playing; a playing
                // manager is left untouched.
                if (!pm.isPlaying()) AudioPlayerService.NotificationHelper.updateForeground(false)
            }
            5 -> (target as DownloadListViewModel).requestReloadDownloads()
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
                    holder.player?.removePlayerViewSwitcher(holder.playerListener)
                    holder.player?.release()
                    holder.player = null
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }
            7 -> (target as WebViewScrapper).destroyWebView()
            8 -> libraryOwned("ExoPlayer DashMediaSource")
            9 -> libraryOwned("ExoPlayer DefaultTimeBar")
            10 -> libraryOwned("ExoPlayer StyledPlayerControlView")
            11 -> libraryOwned("ExoPlayer SphericalGLSurfaceView")
            12 -> libraryOwned("Material time picker")
            else -> libraryOwned("Fetch2")
            /*
             * The libraries' runnables as R8 merged them (DashMediaSource's manifest refresh,
             * DefaultTimeBar's end of scrubbing, the controller's hide, SphericalGLSurfaceView's
             * surface release, the time picker's update, Fetch's posting of pending downloads):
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
            */
        }
    }

    private fun libraryOwned(library: String): Nothing =
        throw UnsupportedOperationException("kind $kind is $library's own runnable, which that library runs itself")
}
