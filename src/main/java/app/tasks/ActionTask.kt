package app.tasks

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.room.c0_2
import com.code.app.downloader.manager.DownloadManager2
import com.code.app.mediaplayer.PlayerManager
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.DownloadListItem
import com.code.app.view.download.UpdateGiftBoxState
import com.code.app.view.download.UrlHelper
import com.google.android.exoplayer2.Player
import instadownload.advanceddownloader.com.R
import timber.log.Timber
import util.ActivityUtils

/**
 * Each kind fixes the type of target. Any kind other than 0 to 5 treats target as
 * FirebaseMessaging.
 *
 * R8 merged the app's runnables here together with runnables of libraries (profileinstaller,
 * ExoPlayer UI, Firebase Messaging). Those libraries run their own runnables in this build, and no
 * code here creates an ActionTask of their kinds: those kinds keep their place and say whose code
 * they were.
 */
class ActionTask(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // androidx.profileinstaller's background write of the app's profile (one-thread
            // executor running its writer).
            0 -> libraryOwned("androidx.profileinstaller")
            1 -> {
                target as c0_2
                throw NullPointerException()
            }
            2 -> {
                val target = target as DownloadManager2

                Timber.d("Recreate Fetch instance as parallel setting changed")
                // Closing it makes getFetch() build a new instance from the current config.
                target.fetch?.close()
            }
            3 -> {
                val target = target as PlayerManager

                // The flag is cleared before the rebuild. A failure below is only logged and is
                // not retried unless shuffledWindows is still empty.
                if (target.shuffledWindows.isEmpty() || target.playlistChanged) {
                    target.playlistChanged = false

                    try {
                        val player = target.currentPlayer
                        val shuffledWindows = if (player == null) {
                            // No player gives an empty order, which also empties windowToShuffled.
                            intArrayOf()
                        } else {
                            val exoPlayer = target.exoPlayer
                            val shuffleEnabled = if (exoPlayer != null) {
                                exoPlayer.shuffleModeEnabled
                            } else {
                                false
                            }
                            if (shuffleEnabled) {
                                // With an empty timeline an existing order is kept; otherwise
                                // the identity order is built.
                                if (player.currentTimeline.isEmpty) {
                                    if (target.shuffledWindows.isNotEmpty()) {
                                        target.shuffledWindows
                                    } else {
                                        val shuffledWindows = IntArray(target.getQueueSize())
                                        for (i in shuffledWindows.indices) {
                                            shuffledWindows[i] = i
                                        }

                                        shuffledWindows
                                    }
                                } else {
                                    val shuffledWindows = IntArray(target.getQueueSize())
                                    val timeline = player.currentTimeline
                                    var i = 0
                                    // The timeline is walked in shuffled play order, with repeat
                                    // off, until it ends (-1) or the array is full. Slots the walk
                                    // never reaches keep the value 0.
                                    var j = timeline.getFirstWindowIndex(true)
                                    while (j != -1 && i < shuffledWindows.size) {
                                        shuffledWindows[i++] = j
                                        j = timeline.getNextWindowIndex(
                                            j,
                                            Player.REPEAT_MODE_OFF, true
                                        )
                                    }

                                    shuffledWindows
                                }
                            } else {
                                // Without shuffle the order is the identity, so 3 windows give [0,
                                // 1, 2].
                                val shuffledWindows = IntArray(target.getQueueSize())
                                for (i in shuffledWindows.indices) {
                                    shuffledWindows[i] = i
                                }

                                shuffledWindows
                            }
                        }

                        // update shuffled and mapped
                        target.shuffledWindows = shuffledWindows
                        // windowToShuffled is the inverse of shuffledWindows: [2, 0, 1] gives [1,
                        // 2, 0]. A window index outside the array throws, and the catch below logs
                        // it.
                        target.windowToShuffled = IntArray(shuffledWindows.size)
                        if (shuffledWindows.isNotEmpty()) {
                            for (i in shuffledWindows.indices) {
                                val index = shuffledWindows[i]
                                target.windowToShuffled[index] = i
                            }
                        }

                        // callback
                        for (listener in target.playerListeners) {
                            listener.onShuffleOrderChanged()
                        }
                        // -1 is passed when there is no current player.
                        target.notifyIndexChanged(if (target.currentPlayer != null) target.getCurrentMediaIndex() else -1, true, true)
                    } catch (error: Throwable) {
                        Timber.e(error)
                    }
                }
            }
            4 -> {
                val target = target as DownloadListFragment

                // check the clipboard for a copied url
                run {
                    // The fragment must have an activity and must not be in the o, C or D() state.
                    // The same guard is checked again before fetching, because readClipboardUrl
                    // and setText run in between.
                    if (!target.o && !target.C && target.activity != null && !target.D()) {
                        val context = target.context ?: return@run

                        val appContext = target.requireContext()
                        val preferences = appContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(appContext), Context.MODE_PRIVATE)
                        // Auto-fetch is on when the preference has never been set.
                        val autoFetchCopiedUrl = preferences.getBoolean(target.getString(R.string.pref_key_download_auto_fetch_url_copied), true)
                        // No clipboard URL ends only this block; the gift-box update, free-space
                        // check and reload below still run.
                        val clipUrl = UrlHelper.Companion.readClipboardUrl(context) ?: return@run

                        // display the url
                        target.binding.urlInput.setText(clipUrl)

                        // fetch the url if possible
                        if (autoFetchCopiedUrl && !target.o && !target.C && target.activity != null && !target.D()) {
                            val activity = target.activity ?: return@run
                            // A URL equal to the last cancelled one is never fetched automatically
                            // again.
                            val cancelled = target.preferences.get().getString("last_cancelled_copied_url", null) == clipUrl

                            // check already downloading
                            var found = false
                            if (!cancelled) {
                                val items = target.viewModel.getOriginalList()
                                for (i in items.indices) {
                                    val item = items[i] as DownloadListItem

                                    // Matching is exact string equality on the download URL.
                                    if (item.download.url == clipUrl) {
                                        found = true
                                    }
                                }
                            }

                            // When auto-fetch is skipped, the toast shows once per URL. Both keys
                            // are then set to this URL, so on the next visit it counts as
                            // cancelled and the prompt key already matches.
                            if (!found && !cancelled) {
                                // auto fetch
                                target.fetchUrl(clipUrl)
                            } else if (target.preferences.get().getString("last_cancelled_copied_url_prompt", "") != clipUrl) {
                                // prompt user
                                ActivityUtils.showToast(activity, R.string.message_copied_url_detected, 1)
                                target.preferences.get().edit {
                                    putString("last_cancelled_copied_url", clipUrl)
                                    putString("last_cancelled_copied_url_prompt", clipUrl)
                                }
                            }
                        }
                    }
                }

                // run now if billing is ready, otherwise queue it
                val pelteTo = target.pelteTo.get()
                val func = UpdateGiftBoxState(target)
                // While billing is not ready the action is queued, but only if an equal action is
                // not already pending.
                if (!pelteTo.isReady) {
                    val pendingActions = pelteTo.pendingActions
                    if (!pendingActions.contains(func))
                        pendingActions.add(func)
                } else {
                    func.invoke()
                }
                target.checkFreeSpace()

                // load files
                if (target.imageViewer == null) {
                    // Files are reloaded only while no image viewer is open.
                    target.viewModel.reload()
                }
            }
            // ExoPlayer StyledPlayerControlView's layout manager: after a size change it shows or
            // hides the minimal controls, sets the time bar's bottom margin and scrubber, and the
            // visibility of the shown buttons.
            5 -> libraryOwned("ExoPlayer StyledPlayerControlView")
            // Firebase Messaging's one-time proxy notification set-up (delegation read from the
            // manifest meta-data, on Android 10 and later).
            else -> libraryOwned("Firebase Messaging")
        }
    }

    private fun libraryOwned(library: String): Nothing =
        throw UnsupportedOperationException("kind $kind is $library's own runnable, which that library runs itself")
}
