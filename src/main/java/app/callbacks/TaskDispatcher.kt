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
 * code here creates a TaskDispatcher of their kinds: those kinds keep their place and say whose
 * code they were.
 */
class TaskDispatcher(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Sets the index to -1.
            // A library's runnable that resets an index to -1.
            0 -> libraryOwned("an index reset")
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
            // DashMediaSource's manifest refresh (processManifest(false)).
            8 -> libraryOwned("ExoPlayer DashMediaSource")
            // DefaultTimeBar's end of scrubbing (stopScrubbing(false)).
            9 -> libraryOwned("ExoPlayer DefaultTimeBar")
            10 -> libraryOwned("ExoPlayer StyledPlayerControlView")
            // SphericalGLSurfaceView's release of its surface and texture when detached: listeners
            // are told before the surface is released.
            11 -> libraryOwned("ExoPlayer SphericalGLSurfaceView")
            12 -> libraryOwned("Material time picker")
            // Fetch's posting of its pending downloads while it is not closed.
            else -> libraryOwned("Fetch2")
        }
    }

    private fun libraryOwned(library: String): Nothing =
        throw UnsupportedOperationException("kind $kind is $library's own runnable, which that library runs itself")
}
