package app.tasks

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.room.c0_2
import com.code.app.downloader.manager.TotalDownloadManager
import com.code.app.mediaplayer.PlayerManager
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.DownloadInputController
import com.code.app.view.download.DownloadItem
import com.code.app.view.download.UpdateGiftBoxState
import com.google.android.exoplayer2.Player
import instadownload.advanceddownloader.com.R
import timber.log.Timber
import ui.ActivityUtils

/**
 * Each kind fixes the type of target. Any kind other than 0 to 5 treats target as
 * FirebaseMessaging.
 *
 * R8 merged the app's runnables here together with runnables of libraries (profileinstaller,
 * ExoPlayer UI, Firebase Messaging). Those libraries run their own runnables in this build, and no
 * code here creates an ActionTask of their kinds: those kinds keep their place, say whose code
 * they were, and keep R8's merged body in a comment (it names library internals that no public API
 * offers).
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
            /*
            0 -> {
                val target = target as Context

                // Write the profile on a background thread.
                val executor = ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
                // With a core size of 0, a maximum of 1 and a keep-alive of 0, at most one thread
                // runs the write, and it ends once the queue is empty.
                executor.execute(CallbackTask(target, 0))
            }
            */
            1 -> {
                target as c0_2
                throw NullPointerException()
            }
            2 -> {
                val target = target as TotalDownloadManager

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
                    // The fragment must have an activity and must not be removing, detached or past
                    // saving its state. The same guard is checked again before fetching, because
                    // readClipboardUrl and setText run in between.
                    if (!target.isRemoving && !target.isDetached && target.activity != null && !target.isStateSaved) {
                        val context = target.context ?: return@run

                        val appContext = target.requireContext()
                        val preferences = PreferenceManager.getDefaultSharedPreferences(appContext)
                        // Auto-fetch is on when the preference has never been set.
                        val autoFetchCopiedUrl = preferences.getBoolean(target.getString(R.string.pref_key_download_auto_fetch_url_copied), true)
                        // No clipboard URL ends only this block; the gift-box update, free-space
                        // check and reload below still run.
                        val clipUrl = DownloadInputController.UrlHelper.readClipboardUrl(context) ?: return@run

                        // display the url
                        target.binding.etInput.setText(clipUrl)

                        // fetch the url if possible
                        if (autoFetchCopiedUrl && !target.isRemoving && !target.isDetached && target.activity != null && !target.isStateSaved) {
                            val activity = target.activity ?: return@run
                            // A URL equal to the last cancelled one is never fetched automatically
                            // again.
                            val cancelled = target.preferences.get().getString("last_cancelled_copied_url", null) == clipUrl

                            // check already downloading
                            var found = false
                            if (!cancelled) {
                                val items = target.viewModel.originalList
                                for (i in items.indices) {
                                    val item = items[i] as DownloadItem

                                    // Matching is exact string equality on the download URL.
                                    if (item.update.downloadUrl == clipUrl) {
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
                if (!pelteTo.connected) {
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
            /*
            5 -> {
                val target = target as PlayerControlView2

                target.compactControls?.apply {
                    // INVISIBLE rather than GONE keeps the compact controls' layout space.
                    visibility = if (target.compactMode) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }

                val timeBar = target.timeBar
                timeBar?.apply {
                    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    val defaultBottomMargin = target.controlView.resources.getDimensionPixelSize(R.dimen.exo_styled_progress_margin_bottom)
                    // Compact mode drops the time bar's bottom margin to 0; otherwise the
                    // dimension resource is used.
                    layoutParams.bottomMargin = if (target.compactMode) {
                        0
                    } else {
                        defaultBottomMargin
                    }
                    setLayoutParams(layoutParams)

                    if (this is DefaultTimeBar) {
                        val bar = this as DefaultTimeBar
                        val scrubbing = target.compactMode
                        val bounds = bar.c
                        val animator = bar.G
                        if (scrubbing) {
                            if (animator.isStarted) {
                                animator.cancel()
                            }
                            bar.I = true
                            bar.H = 0f
                            bar.invalidate(bounds)
                        } else {
                            val uxState = target.uxState
                            if (uxState == 1) {
                                if (animator.isStarted) {
                                    animator.cancel()
                                }
                                bar.I = false
                                bar.H = 0f
                                bar.invalidate(bounds)
                            } else if (uxState != 3) {
                                if (animator.isStarted) {
                                    animator.cancel()
                                }
                                bar.I = false
                                bar.H = 1f
                                bar.invalidate(bar.c)
                            }
                        }
                    }
                }

                for (it in target.shownViews) {
                    // In compact mode only views chosen by hideInCompactMode are hidden; every
                    // other shown view is forced back to VISIBLE.
                    it.visibility = if (target.compactMode && PlayerControlView2.hideInCompactMode(it)) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                }
            }
            else -> {
                val target = target as FirebaseMessaging
                val context = target.d.applicationContext
                // The step is skipped once proxy_notification_initialized is stored as true. If
                // applicationContext is null, target.d is used to read the preferences.
                if (!(context ?: target.d)
                        .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                        .getBoolean("proxy_notification_initialized", false)
                ) {
                    val delegationEnabled = try {
                        val applicationContext = target.d.applicationContext
                        val ai = applicationContext.packageManager?.getApplicationInfo(
                            applicationContext.packageName,
                            PackageManager.GET_META_DATA
                        )
                        // Delegation counts as enabled unless the manifest meta-data sets it to
                        // false. Missing info, missing meta-data, a missing key or
                        // NameNotFoundException all yield true.
                        ai == null
                                || ai.metaData == null
                                || !ai.metaData.containsKey("firebase_messaging_notification_delegation_enabled")
                                || ai.metaData.getBoolean(
                            "firebase_messaging_notification_delegation_enabled"
                        )
                    } catch (e: PackageManager.NameNotFoundException) {
                        true
                    }

                    // TokenRetriever runs only on Android 10 and later. This runnable does not use
                    // the resulting task.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val taskCompletionSource: TaskCompletionSource<Nothing?> = TaskCompletionSource()
                        TokenRetriever(target.d, delegationEnabled, taskCompletionSource).run()
                        taskCompletionSource.task
                    } else {
                        Tasks.forResult(null)
                    }
                }
            }
            */
        }
    }

    private fun libraryOwned(library: String): Nothing =
        throw UnsupportedOperationException("kind $kind is $library's own runnable, which that library runs itself")
}
