/*
 * Wraps a local ExoPlayer, and any cast player made active, behind the MediaPlayer interface, and
 * keeps a MediaData queue, a media session and a media notification in step with playback.
 * setQueue fills mediaQueue and a ConcatenatingMediaSource in the same order, so window i of the
 * local player is mediaQueue[i]. Play, pause and skips go through FadingPlayer, which ramps the
 * volume with animateVolume around each change. Player.Listener callbacks turn ExoPlayer events
 * into PlayerListener calls and start or stop the progress timer, while NotificationAdapter and
 * the session metadata load artwork through Glide. setActivePlayer moves position and repeat mode
 * between players, and release tears everything down, after which setQueue rebuilds the ExoPlayer.
 */
package com.code.app.mediaplayer

import app.tasks.ActionTask
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.ShuffleOrder
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import instadownload.advanceddownloader.com.R
import model.MediaAction
import model.MediaData
import android.content.Intent
import app.callbacks.TaskDispatcher
import timber.log.Timber
import java.io.File
import java.util.Timer
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.random.Random

/**
 * Listens to its own ExoPlayer, registered in initExoPlayer, and receives remote progress through
 * onProgressUpdated. contentType and usage become the ExoPlayer audio attributes, and
 * handleAudioFocus is applied each time initExoPlayer builds a player. backgroundPlayback decides
 * whether progress keeps ticking while the app is not in the foreground.
 */
class PlayerManager(
    val context: Context,
    val contentType: Int,
    val usage: Int,
    val handleAudioFocus: Boolean,
    val backgroundPlayback: Boolean
) : MediaPlayer, Player.Listener, RemoteMediaClient.ProgressListener {

    /**
     * Load control handed to ExoPlayer.Builder; initExoPlayer replaces it with a fresh instance on
     * every rebuild.
     */
    var bufferConfig: BufferConfig? = null
    /**
     * Null after release; setQueue treats null as the signal to build a new player.
     */
    var exoPlayer: ExoPlayer? = null
    /**
     * Assigned at the start of initExoPlayer, before anything reads it. Its windows are built from
     * mediaQueue in the same order, which is what lets code index mediaQueue with a player window
     * index.
     */
    lateinit var concatenatingMediaSource: ConcatenatingMediaSource
    /**
     * Either exoPlayer or a player passed to setActivePlayer; every local-versus-remote branch
     * compares it with exoPlayer.
     */
    var currentPlayer: Player? = null
    /**
     * The running volume ramp, if any; animateVolume cancels it before starting another, so at
     * most one ramp runs at a time.
     */
    var volumeAnimator: ValueAnimator? = null
    /**
     * Wraps exoPlayer and is recreated with it; the notification, the session connector and
     * seekToWindow all drive playback through it, so their changes fade.
     */
    var fadePlayer: FadingPlayer? = null
    /** What play, pause and the seek buttons act on: the fading wrapper while local, else the cast player. */
    private val controlledPlayer: Player?
        get() = if (currentPlayer === exoPlayer) fadePlayer else currentPlayer

    // Notification
    var notificationManager: PlayerNotificationManager? = null
    /**
     * Kept so release can drop its cached artwork and so MediaNotificationBuilder gets the same
     * adapter.
     */
    var notificationAdapter: NotificationAdapter? = null

    //Session
    var mediaSession: MediaSessionCompat? = null
    /**
     * Binds the session to fadePlayer, so media buttons and external controllers also go through
     * the fades.
     */
    var mediaSessionConnector: MediaSessionConnector? = null

    // Media queue
    val mediaQueue = ArrayList<MediaData>()

    /**
     * Read only when setupNotification first builds the notification, so a later change made by
     * useAlternateNotificationIcon only affects a notification built afterwards.
     */
    var notificationIcon = R.drawable.default_art_light
    /**
     * Shown by getCurrentLargeIcon while no artwork has been loaded yet; defaultArtRes is the art
     * sent when a Glide load fails.
     */
    var fallbackArtRes = R.drawable.default_art_light
    val defaultArtRes = R.drawable.default_art_light

    /**
     * Applied in initExoPlayer only when above zero; at 1f the player runs at normal speed.
     */
    val playbackSpeed: Float = 1f

    // Listeners
    val playerListeners = ConcurrentLinkedQueue<MediaPlayer.PlayerListener>()
    /**
     * Cleared on release and handed to listenerNotifier, which every media source built here gets
     * as its transfer listener.
     */
    val eventListeners = ConcurrentLinkedQueue<MediaPlayer.MetadataProvider>()
    /**
     * Holds the PlayerViewSwitcher instances added through addPlayerViewSwitcher; they hear about
     * player switches and receive artwork.
     */
    val artworkListeners = ConcurrentLinkedQueue<MediaPlayer.MediaPlayerCallback>()

    // Timers and handlers
    val progressUpdater = ProgressTracker(this, Handler(Looper.getMainLooper()), playerListeners)
    /**
     * Built with no Looper, so it posts to the looper of the thread that constructs this class; it
     * runs progressTask 500 ms after paused, idle or ended states.
     */
    val handler = Handler()
    val progressTask = TaskDispatcher(this, 4)

    /**
     * shuffledWindows lists window indices in play order, and windowToShuffled maps a window back
     * to its place in that order. setQueue empties both, and while windowToShuffled is empty
     * getPlayerIndex returns -1 for every window.
     */
    var shuffledWindows = IntArray(0)
    var windowToShuffled = IntArray(0)
    /**
     * Set by setQueue and by shuffle changes so that the next timeline change schedules
     * seekCheckTask even when its reason is not a playlist change.
     */
    var playlistChanged: Boolean = false

    // Seek handling
    val seekHandler = Handler(Looper.getMainLooper())
    /**
     * Posted 300 ms after timeline or shuffle changes; each new change removes the pending post
     * first, so a burst of changes runs it once.
     */
    val seekCheckTask = ActionTask(this, 3)
    /**
     * Fixed seed passed to DefaultShuffleOrder when onPlayerError rebuilds the shuffle order.
     */
    val shuffleSeed = 42L

    //State
    var pendingIndex = -1
    /**
     * Shared by every media source that setQueue creates, so one listener sees the transfers of
     * the whole queue.
     */
    val listenerNotifier = HeaderInjectingListener(eventListeners)
    /**
     * True while a fade-out before pause is running; isPlaying then reports false although
     * playWhenReady is still true.
     */
    var userPaused: Boolean = false
    /**
     * Set by muteAndSaveVolume and consumed by restoreVolume; null means nothing is saved.
     */
    var savedVolume: Float? = null

    /**
     * Runs after every property initializer above, since Kotlin initializes in textual order;
     * initExoPlayer reads mediaQueue, the listener queues and progressUpdater, which would still
     * be null if this block moved above them.
     */
    init {
        initExoPlayer()
    }

    /**
     * Returns early only when the session already holds this item's media ID together with a
     * bitmap, so repeated notification refreshes do not reload the art. Otherwise Glide loads the
     * artwork center-cropped to 500 by 500 and, once it is ready, rewrites the session metadata
     * with it; on a failed load nothing is written.
     */
    fun updateSessionArtwork(item: MediaData) {
        // Keep the current art if the session already shows this item
        val existing = mediaSession?.controller?.metadata
        if (existing?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == item.id.toString()) {
            if (existing!!.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != null) {
                return
            }
        }

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)
        val options = RequestOptions().centerCrop()
        val width = 500
        val height = 500
        Glide.with(context)
            .asBitmap()
            .load(item.artwork)
            .apply(options)
            .into(object : CustomTarget<Bitmap>(width, height) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    updateSessionMetadata(item, resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Builds fresh metadata each time, so any key not set here is dropped from the session. The
     * media ID is written as item.id.toString(), the form updateSessionArtwork compares against,
     * and a null bitmap just leaves the album art key out. Does nothing while no session exists,
     * that is before setupNotification.
     */
    fun updateSessionMetadata(item: MediaData, bitmap: Bitmap?) {
        val session = mediaSession
        if (session != null) {
            try {
                // Hands the token to the notification again on every update; any exception from
                // the session or the builder is logged and swallowed.
                notificationManager?.setMediaSessionToken(session.sessionToken)
                val metaBuilder = MediaMetadataCompat.Builder()
                if (bitmap != null) metaBuilder.putBitmap(
                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                    bitmap
                )
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.artist)
                metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.duration)
                metaBuilder.putString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                    item.id.toString()
                )
                session.setMetadata(metaBuilder.build())
            } catch (t: Throwable) {
                Timber.e(t)
            }
        }
    }

    /**
     * On the first call, and on the first call after release, builds the notification, the media
     * session and the session connector. Later calls only rebind the existing notification and
     * connector to the current fadePlayer, which matters after initExoPlayer has replaced it.
     */
    override fun setupNotification(channelId: String, actionHandler: NotificationHost?) {
        val manager = notificationManager

        if (manager == null) {
            val adapter = NotificationAdapter().also { this.notificationAdapter = it }
            val notificationListener = NotificationListener(this)
            // With no host given, a stub supplies empty playlist and custom action lists and
            // ignores every action.
            val resolvedHandler = actionHandler ?: object : NotificationHost {
                override fun getPlaylist(): ArrayList<MediaAction> = ArrayList()
                override fun getCustomActions(): ArrayList<MediaAction> = ArrayList()
                override fun handleCustomAction(intent: Intent, action: String?) {}
            }
            val actionReceiver = NotificationActionsProvider(resolvedHandler)

            // Built first with the standard builder and then replaced below by
            // MediaNotificationBuilder, which shares the same listener, action receiver and
            // adapter; notificationManager ends up holding the custom one.
            notificationManager = PlayerNotificationManager.Builder(context, 1876, channelId)
                .setMediaDescriptionAdapter(adapter)
                .setNotificationListener(notificationListener)
                .setCustomActionReceiver(actionReceiver)
                .setSmallIconResourceId(notificationIcon)
                .build()

            val customManager = MediaNotificationBuilder(
                channelId,
                notificationListener,
                actionReceiver,
                this,
                context,
                notificationAdapter!!,
                notificationIcon
            )
            customManager.setSmallIcon(notificationIcon)
            customManager.setPlayer(fadePlayer)
            customManager.setUsePreviousActionInCompactView(true)
            customManager.setUseRewindActionInCompactView(false)
            notificationManager = customManager

            // A new active session is created each time this branch runs, and its token goes to
            // the notification before it is stored.
            val session = MediaSessionCompat(context, "audio_player_media_session", null, null)
            session.isActive = true
            notificationManager?.setMediaSessionToken(session.sessionToken)
            mediaSession = session

            val connector = MediaSessionConnector(mediaSession!!)
            connector.setQueueNavigator(QueueDescriptionAdapter(this, mediaSession!!))
            connector.setPlayer(fadePlayer)
            mediaSessionConnector = connector
        } else {
            manager.setPlayer(fadePlayer)
            mediaSessionConnector?.setPlayer(fadePlayer)
        }
    }

    /**
     * Raw window index of the active player, or -1 when there is none; getCurrentIndex maps it
     * into play order.
     */
    fun getCurrentMediaIndex(): Int {
        val player = currentPlayer
        return if (player == null) -1 else player.currentMediaItemIndex
    }

    /**
     * Reads exoPlayer even while casting, and setActivePlayer copies this mode onto whichever
     * player becomes active; no player gives OFF.
     */
    override fun getRepeatMode(): MediaPlayer.RepeatMode {
        return when (exoPlayer?.repeatMode) {
            Player.REPEAT_MODE_ALL -> MediaPlayer.RepeatMode.ALL
            Player.REPEAT_MODE_ONE -> MediaPlayer.RepeatMode.ONE
            else -> MediaPlayer.RepeatMode.OFF
        }
    }

    /**
     * Replaces the whole queue. An empty list is ignored and leaves the old queue playing. After
     * release exoPlayer is null and the player is rebuilt; otherwise playback is paused first so
     * the old queue stops while it is swapped.
     */
    override fun setQueue(list: ArrayList<MediaData>, startIndex: Int?, positionMs: Long, playWhenReady: Boolean) {
        if (list.isEmpty()) return

        if (exoPlayer == null) {
            initExoPlayer()
        } else {
            currentPlayer?.playWhenReady = false
        }
        mediaQueue.clear()
        // Clearing the source along with mediaQueue keeps window i equal to mediaQueue[i]; setting
        // playlistChanged makes the coming timeline change schedule seekCheckTask.
        concatenatingMediaSource.clear()
        shuffledWindows = IntArray(0)
        windowToShuffled = IntArray(0)
        playlistChanged = true
        pendingIndex = -1
        mediaQueue.addAll(list)
        // One source per item, each chosen by createMediaSource from the item's MIME type.
        concatenatingMediaSource.addMediaSources(list.map { createMediaSource(context, it, listenerNotifier) })

        // A null startIndex starts at the first item. Locally the source is attached, prepared and
        // seeked, and seekToWindow drops an out-of-range index. For a cast player the index is
        // stored in pendingIndex, which setActivePlayer reuses when switching back to local.
        val index = startIndex ?: 0
        if (currentPlayer === exoPlayer) {
            exoPlayer?.setMediaSource(concatenatingMediaSource)
            exoPlayer?.prepare()
            seekToWindow(positionMs, index, playWhenReady)
        } else {
            pendingIndex = index
            prepareCastSeek(index, positionMs)
        }
    }

    /**
     * Local volume comes from ExoPlayer, remote volume from the current Cast session as a Double
     * narrowed to Float. Returns 1f when there is no local player, Play services are unavailable
     * or no Cast session exists.
     */
    fun getPlayerVolume(): Float {
        if (currentPlayer == exoPlayer) {
            val player = exoPlayer
            if (player != null) {
                return player.volume
            }
        } else {
            if (isCastAvailable(context)) {
                val session = CastContext.getSharedInstance(context).sessionManager.currentCastSession
                if (session != null) {
                    return session.volume.toFloat()
                }
            }
        }
        return 1f
    }

    /**
     * pendingIndex doubles as the last window reported here, so repeated calls with the same
     * window are dropped unless force is set; with notify false the index is still recorded.
     * Listeners get the play-order position from getPlayerIndex, not the raw window: window 3 with
     * windowToShuffled [2, 0, 3, 1] is reported as 1.
     */
    fun notifyIndexChanged(index: Int, notify: Boolean, force: Boolean) {
        val previousIndex = pendingIndex
        if (previousIndex != index || force) {
            pendingIndex = index
            if (notify) {
                for (listener in playerListeners) {
                    listener.onIndexChanged(getPlayerIndex(index))
                }
            }
        }
    }

    /**
     * Returns 0 when no player is active.
     */
    override fun getCurrentPosition(): Long {
        return currentPlayer?.currentPosition ?: 0L
    }

    /**
     * Saves the volume before ramping to silence, so restoreVolume can ramp back to it.
     */
    fun muteAndSaveVolume() {
        savedVolume = getPlayerVolume()
        animateVolume(0f)
    }

    /**
     * Also writes PlayerConfig.iconOverride; notificationIcon itself only matters for a
     * notification that setupNotification has not built yet.
     */
    override fun useAlternateNotificationIcon() {
        notificationIcon = R.drawable.notification_next
        PlayerConfig.iconOverride = R.drawable.notification_next
    }

    /**
     * Goes through controlledPlayer, so locally FadingPlayer starts from silence and ramps up.
     * Only the local path re-evaluates the progress timer here, and listeners are told PLAYING
     * without waiting for a state change.
     */
    override fun play() {
        controlledPlayer?.playWhenReady = true
        if (currentPlayer === exoPlayer) {
            onPlayerStateUpdated()
        }
        for (listener in playerListeners) {
            listener.onStateChanged(MediaPlayer.PlaybackState.PLAYING)
        }
    }

    /**
     * Duplicates are ignored. A new listener is told the current play-order index at once, and the
     * progress timer is re-evaluated because it only runs while some listener is looping.
     */
    override fun addListener(listener: MediaPlayer.PlayerListener) {
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener)
            listener.onIndexChanged(getCurrentIndex())
            onPlayerStateUpdated()
        }
    }

    /**
     * Moves to the first item in play order without starting playback: the first entry of
     * shuffledWindows when shuffle is on, else window 0. The shuffled entry is checked against the
     * source size, and nothing happens while shuffledWindows is empty.
     */
    fun seekToFirstQueued() {
        val shuffled = exoPlayer?.shuffleModeEnabled ?: false
        if (shuffled) {
            if (shuffledWindows.isNotEmpty()) {
                val shuffledFirst = shuffledWindows[0]
                if (shuffledFirst >= 0 && shuffledFirst < concatenatingMediaSource.size) {
                    seekToWindow(C.TIME_UNSET, shuffledFirst, false)
                }
            }
        } else if (mediaQueue.size > 0) {
            seekToWindow(C.TIME_UNSET, 0, false)
        }
    }

    /**
     * Restarts the current item at zero, only on the local player. It calls exoPlayer directly, so
     * no fade runs.
     */
    fun seekToStart() {
        val player = exoPlayer
        if (currentPlayer === player && player != null) {
            player.seekTo(player.currentWindowIndex, 0L)
        }
    }

    /**
     * Every error is reported to listeners. Recovery follows only for the local player when it was
     * meant to play and failed loading a source; any other error leaves the player where it
     * stopped.
     */
    override fun onPlayerError(error: PlaybackException) {
        for (listener in playerListeners) {
            listener.onError()
        }
        val player = currentPlayer ?: return
        val local = exoPlayer
        if (player === local && local?.playWhenReady == true &&
            error is ExoPlaybackException && error.type == ExoPlaybackException.TYPE_SOURCE
        ) {
            // Skip the failing item when there is a next one
            if (currentPlayer!!.nextWindowIndex != C.INDEX_UNSET &&
                getPlayerIndex(currentPlayer!!.currentMediaItemIndex) < getQueueSize() - 1
            ) {
                // Skipping needs both a next window from the player and a play-order position
                // before the last; while windowToShuffled is empty getPlayerIndex gives -1, so the
                // second test holds for any non-empty queue.
                val current = currentPlayer
                if (current != null) {
                    val nextIndex = current.nextWindowIndex
                    val shuffled = exoPlayer?.shuffleModeEnabled ?: false
                    // With shuffle on, a shuffledWindows that differs from identity is reused; an
                    // identity or empty one is replaced by a random permutation built inside-out:
                    // for each i a random j in 0..i is picked, the value at j moves to i and i
                    // goes to j. For size 3, picks j = 0, 0, 1 give [0], then [1, 0], then [1, 2,
                    // 0]. Without shuffle, shuffledWindows is used as it stands.
                    val order: IntArray = if (shuffled) {
                        val isShuffledOrder = shuffledWindows.indices.any { it != shuffledWindows[it] }
                        if (isShuffledOrder) {
                            shuffledWindows
                        } else {
                            val size = mediaQueue.size
                            val shuffledList = IntArray(size)
                            for (i in 0 until size) {
                                val swapIndex = Random.nextInt(i + 1)
                                shuffledList[i] = shuffledList[swapIndex]
                                shuffledList[swapIndex] = i
                            }
                            shuffledList
                        }
                    } else {
                        shuffledWindows
                    }
                    val shuffleOrder = ShuffleOrder.DefaultShuffleOrder(order, shuffleSeed)
                    // Runs while the local player is still current, so it stops through
                    // fadePlayer.
                    stop()
                    // In shuffle mode, shuffle is switched off and the source re-attached without
                    // resetting the position. ShuffleOrderUpdater is posted 300 ms later on this
                    // thread's looper, or on the main one when this thread has none, with the new
                    // order and the window to move to.
                    if (shuffled) {
                        exoPlayer?.playWhenReady = false
                        exoPlayer?.shuffleModeEnabled = false
                        exoPlayer?.setMediaSource(concatenatingMediaSource, false)
                        exoPlayer?.prepare()
                        val looper = Looper.myLooper() ?: Looper.getMainLooper()
                        Handler(looper).postDelayed(
                            ShuffleOrderUpdater(this, shuffled, shuffleOrder, nextIndex),
                            300
                        )
                        return
                    }
                    // Without shuffle the source is re-attached and playback resumes at the next
                    // window's default position.
                    exoPlayer?.setMediaSource(concatenatingMediaSource)
                    exoPlayer?.prepare()
                    seekToWindow(C.TIME_UNSET, nextIndex, true)
                }
                return
            }

            // Reload the current item
            val index = getCurrentMediaIndex()
            // With no next item the same window is prepared again at its default position but left
            // paused, and listeners get onPlayerReset.
            currentPlayer?.playWhenReady = false
            exoPlayer?.setMediaSource(concatenatingMediaSource)
            exoPlayer?.prepare()
            exoPlayer?.seekTo(index, C.TIME_UNSET)
            for (listener in playerListeners) {
                listener.onPlayerReset()
            }
        }
    }

    /**
     * Like seekToFirstQueued but starts playback. In shuffle mode it does nothing while
     * shuffledWindows is empty, or when the play-order index is already 0 and playing; without
     * shuffle it always seeks back to window 0 of a non-empty queue.
     */
    fun seekToStartPlay() {
        val shuffled = exoPlayer?.shuffleModeEnabled ?: false
        if (shuffled) {
            if (shuffledWindows.isNotEmpty() && (getCurrentIndex() != 0 || !isPlaying())) {
                val shuffledFirst = shuffledWindows[0]
                if (shuffledFirst >= 0 && shuffledFirst < concatenatingMediaSource.size) {
                    seekToWindow(C.TIME_UNSET, shuffledFirst, true)
                }
            }
        } else if (mediaQueue.size > 0) {
            seekToWindow(C.TIME_UNSET, 0, true)
        }
    }

    fun prepareCastSeek(playOnReady: Int, position: Long) {
        if (mediaQueue.isEmpty()) return
    }

    /**
     * Out-of-range windows and calls with no active player are ignored. An empty timeline or an
     * idle local player is prepared again first, so the seek has a playlist to land on. A local
     * seek goes through fadePlayer, so changing the window fades, and any exception is logged.
     */
    fun seekToWindow(pos: Long, win: Int, startIfNeeded: Boolean) {
        if (currentPlayer == null) return
        if (win < 0 || win >= getQueueSize()) return

        val player = currentPlayer
        if (player !== exoPlayer) {
            prepareCastSeek(win, pos)
            return
        }
        if (currentPlayer === exoPlayer) {
            val emptyTimeline = exoPlayer?.currentTimeline?.isEmpty == true
            if (emptyTimeline || currentPlayer?.playbackState == Player.STATE_IDLE) {
                exoPlayer?.setMediaSource(concatenatingMediaSource)
                exoPlayer?.prepare()
            }
        }
        try {
            // playWhenReady is set before the seek. With fading on, FadingPlayer starts a ramp for
            // it, and a change of item then starts another ramp, which cancels the first and runs
            // its cancel callback before reading the start volume.
            fadePlayer?.playWhenReady = startIfNeeded
            fadePlayer?.seekTo(win, pos)
        } catch (t: Throwable) {
            Timber.e(t)
        }
    }

    /**
     * Switches playback to another player and carries over the repeat mode, the window and the
     * position. Calling it with the player that is already active does nothing.
     */
    fun setActivePlayer(player: Player) {
        if (currentPlayer === player) return

        // The mode is read from exoPlayer even when leaving a cast player, so every player gets
        // the local mode.
        val repeat = when (getRepeatMode()) {
            MediaPlayer.RepeatMode.ALL -> Player.REPEAT_MODE_ALL
            MediaPlayer.RepeatMode.ONE -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }

        var index = getCurrentMediaIndex()
        val switchingToLocal = currentPlayer == null && player == exoPlayer
        // On a switch to local, a stored pendingIndex is used when the player reports index 0 or
        // less.
        if (player === exoPlayer && index <= 0 && pendingIndex > 0) {
            index = pendingIndex
        }

        // A missing or ended old player hands over no position and no play state, so the new
        // player starts paused at the item's default position. Otherwise the new player gets the
        // old position and playWhenReady.
        val oldPlayer = currentPlayer
        val position: Long
        val playWhenPrepared: Boolean
        if (oldPlayer != null && oldPlayer.playbackState != Player.STATE_ENDED) {
            position = oldPlayer.currentPosition
            playWhenPrepared = if (!switchingToLocal) oldPlayer.playWhenReady else false
        } else {
            position = C.TIME_UNSET
            playWhenPrepared = false
        }

        // Must run while currentPlayer still points at the old player, because stop() only stops
        // the local player when it is the current one. The fade is skipped so that no volume
        // steps reach the new player.
        val fadeWasEnabled = fadePlayer?.fadeEnabled ?: false
        fadePlayer?.fadeEnabled = false
        stop()
        fadePlayer?.fadeEnabled = fadeWasEnabled
        currentPlayer = player
        player.repeatMode = repeat

        // Locally the queue is re-attached and prepared, then seekToWindow restores the window,
        // and the notification is refreshed when playback should continue. On a cast player the
        // local progress timer stops and the foreground notification is updated.
        if (currentPlayer === exoPlayer) {
            if (getQueueSize() > 0) {
                exoPlayer?.setMediaSource(concatenatingMediaSource)
                exoPlayer?.prepare()
                if (index != -1) seekToWindow(position, index, playWhenPrepared)
                if (playWhenPrepared) {
                    notificationManager?.invalidate()
                }
            }
        } else {
            if (index != -1) prepareCastSeek(index, position)
            progressUpdater.stopTimer()
            AudioPlayerService.NotificationHelper.updateForeground(true)
            Timber.d("Cast session set player and send cast list")
        }

        // Every artwork listener hears about the switch.
        for (listener in artworkListeners) {
            listener.onMediaItemChanged(player, currentPlayer == null)
        }
    }

    override fun useAlternateLargeIcon() {
        fallbackArtRes = 2131231448
    }

    /**
     * Each of these goes through controlledPlayer. Locally FadingPlayer overrides seekToNext and
     * seekToPrevious to fade, while seekForward and seekBack pass straight to the wrapped player.
     */
    override fun fastForward() {
        controlledPlayer?.seekForward()
    }

    override fun rewind() {
        controlledPlayer?.seekBack()
    }

    override fun skipNext() {
        controlledPlayer?.seekToNext()
    }

    override fun skipPrevious() {
        controlledPlayer?.seekToPrevious()
    }

    /**
     * Switches between ALL and OFF on the local player only; enableRepeatOne is what sets ONE.
     * Listeners are told in every case.
     */
    override fun setRepeatEnabled(repeat: Boolean) {
        exoPlayer?.repeatMode = if (repeat) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
        for (listener in playerListeners) {
            listener.onPlaybackModeChanged()
        }
    }

    fun enableRepeatOne() {
        exoPlayer?.repeatMode = Player.REPEAT_MODE_ONE
        for (listener in playerListeners) {
            listener.onPlaybackModeChanged()
        }
    }

    /**
     * Builds a new ExoPlayer with a fresh concatenating source and load control, wraps it in
     * FadingPlayer, registers this class as its listener, applies the audio attributes and seek
     * parameters, and then makes it the active player. The old source is replaced, so the queue
     * must be added again afterwards, as setQueue does.
     */
    fun initExoPlayer() {
        concatenatingMediaSource = ConcatenatingMediaSource()
        val config = BufferConfig()
        bufferConfig = config
        // Use saved buffer size
        val savedBufferSize = PlayerConfig.bufferSize
        // A positive saved size replaces the target buffer and scales min and max by their old
        // ratios to the target: with target 1000, min 2000 and max 5000, a saved size of 500 gives
        // min 1000 and max 2500. Zero or a negative size keeps the defaults.
        if (savedBufferSize > 0) {
            val minBufferRatio = config.minBufferUs / config.targetBufferSize
            val maxBufferRatio = config.maxBufferUs / config.targetBufferSize
            config.targetBufferSize = savedBufferSize.toLong()
            config.minBufferUs = minBufferRatio * savedBufferSize
            config.maxBufferUs = savedBufferSize * maxBufferRatio
        }

        val trackSelector = DefaultTrackSelector(context)
        val player = ExoPlayer.Builder(context, DefaultRenderersFactory(context))
            .setTrackSelector(trackSelector)
            .setLoadControl(bufferConfig!!)
            .setHandleAudioBecomingNoisy(true)
            .build()

        exoPlayer = player
        fadePlayer = FadingPlayer(player)
        player.addListener(this)
        exoPlayer?.addAnalyticsListener(object : AnalyticsListener {})
        exoPlayer?.setSeekParameters(PlayerConfig.seekParameters)
        setHandleAudioFocus(handleAudioFocus)
        // When no player was active before, setActivePlayer binds the new one without carrying a
        // position over.
        setActivePlayer(exoPlayer!!)

        if (playbackSpeed > 0) {
            currentPlayer?.playbackParameters = PlaybackParameters(playbackSpeed)
        }
    }

    /**
     * Debounces playlist changes: each qualifying change restarts a 300 ms wait before
     * seekCheckTask, so a burst of changes runs it once. playlistChanged is not cleared here.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED || playlistChanged) {
            seekHandler.removeCallbacks(seekCheckTask)
            seekHandler.postDelayed(seekCheckTask, 300)
        }
    }

    /**
     * Ramps back to the volume muteAndSaveVolume saved, or to full volume when nothing was saved.
     */
    fun restoreVolume() {
        animateVolume(savedVolume ?: 1f)
        savedVolume = null
    }

    /**
     * Loads the item's art only when someone can receive it: the given listener, or every artwork
     * listener when listener is null. The bitmap is also dropped when exoPlayer has been released
     * by the time it arrives.
     */
    fun prepareNotificationArt(item: MediaData, index: Int, listener: MediaPlayer.MediaPlayerCallback?) {
        val artwork = item.artwork
        if (artwork != null && (!artworkListeners.isEmpty() || listener != null)) {
            Glide.with(context).asBitmap().load(artwork).centerCrop()
                .into(object : CustomTarget<Bitmap>(500, 500) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Ignore art that arrives after the item changed
                        if (index == getCurrentMediaIndex()) {
                            val player = exoPlayer
                            if (player != null) {
                                val drawable = BitmapDrawable(context.resources, resource)
                                if (listener == null) {
                                    for (artworkListener in artworkListeners) {
                                        artworkListener.onMetadataReady(player, item, drawable)
                                    }
                                } else {
                                    listener.onMetadataReady(player, item, drawable)
                                }
                            }
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    /**
     * The progress timer is only needed while some listener is looping, so it stops when none is;
     * it is never started here.
     */
    fun updateProgressTimer() {
        if (playerListeners.none { it.isLooping }) {
            progressUpdater.stopTimer()
        }
    }

    /**
     * Removing the last looping listener also stops the progress timer.
     */
    override fun removeListener(listener: MediaPlayer.PlayerListener) {
        playerListeners.removeAll { it == listener }
        updateProgressTimer()
    }

    /**
     * Returns a copy, so callers cannot change the queue through it.
     */
    override fun getQueue(): List<MediaData> {
        return mediaQueue.toList()
    }

    /**
     * Only automatic transitions and seeks update the index; removals and other reasons are
     * ignored. notifyIndexChanged drops repeats of the last reported window.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION || reason == Player.DISCONTINUITY_REASON_SEEK) {
            if (currentPlayer != null) {
                notifyIndexChanged(getCurrentMediaIndex(), true, false)
            }
        }
    }

    override fun onRenderedFirstFrame() {
        for (listener in playerListeners) {
            listener.onRenderedFirstFrame()
        }
    }

    /**
     * A removed switcher gets onActionPerformed, the same call release makes on every artwork
     * listener.
     */
    override fun removePlayerViewSwitcher(playerViewSwitcher: PlayerViewSwitcher) {
        artworkListeners.removeAll { it == playerViewSwitcher }
        playerViewSwitcher.onActionPerformed()
    }

    override fun getQueueSize(): Int {
        return mediaQueue.size
    }

    /**
     * Rebuilds the attributes from the constructor's contentType and usage; handle decides whether
     * ExoPlayer manages audio focus. Has no effect while exoPlayer is null.
     */
    override fun setHandleAudioFocus(handle: Boolean) {
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(contentType)
            .setUsage(usage)
            .build()
        exoPlayer?.setAudioAttributes(audioAttributes, handle)
    }

    /**
     * A new switcher is given the active player at once and, when the current window lies inside
     * the queue, the art for that item.
     */
    override fun addPlayerViewSwitcher(playerViewSwitcher: PlayerViewSwitcher) {
        if (!artworkListeners.contains(playerViewSwitcher)) {
            artworkListeners.add(playerViewSwitcher)
            val player = currentPlayer
            if (player != null) {
                playerViewSwitcher.onMediaItemChanged(player, false)
            }
            val index = getCurrentMediaIndex()
            if (index >= 0 && index < mediaQueue.size) {
                prepareNotificationArt(mediaQueue[index], index, playerViewSwitcher)
            }
        }
    }

    /**
     * Turns fading off for later commands and ramps back to full volume if a fade left the player
     * quieter.
     */
    override fun disableFade() {
        fadePlayer?.fadeEnabled = false
        if (getPlayerVolume() < 1f) {
            animateVolume(1f)
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        for (listener in playerListeners) {
            listener.onVideoSizeChanged()
        }
    }

    /**
     * Marks the playlist as changed and restarts the same 300 ms wait as onTimelineChanged, then
     * tells listeners the playback mode changed.
     */
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        playlistChanged = true
        seekHandler.removeCallbacks(seekCheckTask)
        seekHandler.postDelayed(seekCheckTask, 300)
        for (listener in playerListeners) {
            listener.onPlaybackModeChanged()
        }
    }

    override fun getDuration(): Long {
        return currentPlayer?.duration ?: 0L
    }

    override fun getItem(index: Int): MediaData {
        return mediaQueue[shuffledWindows[index]]
    }

    /**
     * Counts buffering as playing while playback is wanted; reports false during a fade-out pause,
     * and when idle or ended.
     */
    override fun isPlaying(): Boolean {
        if (currentPlayer?.playWhenReady == true && !userPaused) {
            if (currentPlayer?.playbackState == Player.STATE_READY) return true
            if (currentPlayer?.playbackState == Player.STATE_BUFFERING) return true
        }
        return false
    }

    /**
     * Starting a ramp cancels the running one, whose onCancel callback runs before the new ramp
     * reads its start volume. Without animation the volume is set at once and onEnd runs. With it,
     * a ValueAnimator goes from the current volume to the target over duration, each frame going
     * through setPlayerVolume, so a cast session gets the same ramp.
     */
    override fun animateVolume(
        targetVolume: Float,
        animated: Boolean,
        duration: Long,
        onCancel: (() -> Unit)?,
        onEnd: (() -> Unit)?
    ) {
        volumeAnimator?.cancel()
        if (!animated) {
            setPlayerVolume(targetVolume)
            onEnd?.invoke()
            volumeAnimator = null
        } else {
            val animator = ValueAnimator.ofFloat(getPlayerVolume(), targetVolume)
            volumeAnimator = animator
            animator.duration = duration
            animator.addUpdateListener { setPlayerVolume(it.animatedValue as Float) }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    volumeAnimator = null
                    onEnd?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    volumeAnimator = null
                    onCancel?.invoke()
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
            animator.start()
        }
    }

    /**
     * Maps ExoPlayer states to PlaybackState for listeners. Idle, ended, paused-while-ready and
     * unknown states stop the progress timer and post progressTask 500 ms later, replacing any
     * pending post. Buffering posts nothing; ready and playing starts the timer through
     * onPlayerStateUpdated and removes a pending progressTask.
     */
    @Deprecated("Deprecated in Player.Listener")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        var scheduleTask = true
        val state: MediaPlayer.PlaybackState
        when (playbackState) {
            Player.STATE_IDLE -> {
                progressUpdater.stopTimer()
                state = MediaPlayer.PlaybackState.IDLE
            }

            Player.STATE_BUFFERING -> {
                state = MediaPlayer.PlaybackState.BUFFERING
                scheduleTask = false
            }

            Player.STATE_READY -> if (!playWhenReady) {
                progressUpdater.stopTimer()
                state = MediaPlayer.PlaybackState.PAUSED
            } else {
                onPlayerStateUpdated()
                handler.removeCallbacks(progressTask)
                state = MediaPlayer.PlaybackState.PLAYING
                scheduleTask = false
            }

            Player.STATE_ENDED -> {
                progressUpdater.stopTimer()
                state = MediaPlayer.PlaybackState.ENDED
            }

            else -> {
                progressUpdater.stopTimer()
                state = MediaPlayer.PlaybackState.UNKNOWN
            }
        }

        if (scheduleTask) {
            handler.removeCallbacks(progressTask)
            handler.postDelayed(progressTask, 500)
        }

        for (listener in playerListeners) {
            listener.onStateChanged(state)
        }
    }

    /**
     * Starts or stops the shared progress timer. It runs only while isPlaying is true and some
     * listener is looping; when backgroundPlayback is off and a notification exists, the app must
     * also be in the foreground. The timer fires at once and then every 300 ms.
     */
    override fun onPlayerStateUpdated() {
        if (isPlaying()) {
            // Without background playback, only track progress while the app is in the foreground
            if (!backgroundPlayback && notificationManager != null) {
                val info = AudioPlayerService.instance?.findAppProcessInfo()
                // Foreground means process info was found and, from API 23 on, its importance is
                // 100 or lower.
                val inForeground = info != null &&
                    (Build.VERSION.SDK_INT < 23 || info.importance <= 100)
                if (!inForeground) {
                    progressUpdater.stopTimer()
                    Timber.d("AudioPlayerService progress updater stop")
                    return
                }
            }

            if (playerListeners.any { it.isLooping }) {
                // Checked again under the lock so two callers cannot both create a Timer.
                if (progressUpdater.timer == null) {
                    synchronized(progressUpdater) {
                        if (progressUpdater.timer == null) {
                            progressUpdater.timer = Timer().also {
                                it.scheduleAtFixedRate(progressUpdater.ProgressTimerTask(), 0, 300)
                            }
                        }
                    }
                    Timber.d("AudioPlayerService progress updater start")
                }
                return
            }
        }
        progressUpdater.stopTimer()
        Timber.d("AudioPlayerService progress updater stop")
    }

    /**
     * Remote progress is forwarded to listeners unchanged.
     */
    override fun onProgressUpdated(currentMs: Long, totalMs: Long) {
        for (listener in playerListeners) {
            listener.onProgress(currentMs, totalMs)
        }
    }

    /**
     * Locally goes through FadingPlayer, which fades before pausing. The timer is only stopped
     * here when no listener is looping, and progressTask is posted 500 ms later, replacing any
     * pending post.
     */
    override fun pause() {
        controlledPlayer?.playWhenReady = false
        if (currentPlayer === exoPlayer) {
            updateProgressTimer()
        }
        handler.removeCallbacks(progressTask)
        handler.postDelayed(progressTask, 500)
        for (listener in playerListeners) {
            listener.onStateChanged(MediaPlayer.PlaybackState.PAUSED)
        }
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        for (listener in playerListeners) {
            listener.onSurfaceSizeChanged()
        }
    }

    /**
     * Listeners are told and cleared first, then the session and notification are detached, the
     * queue emptied and the player released. Every player reference ends as null, which setQueue
     * later uses to decide to rebuild.
     */
    override fun release() {
        Timber.d("Media Player released")
        volumeAnimator = null
        currentPlayer?.playWhenReady = false

        //Release Listeners
        for (listener in playerListeners) {
            listener.onRelease()
        }
        playerListeners.clear()
        for (listener in artworkListeners) {
            listener.onActionPerformed()
        }
        artworkListeners.clear()
        eventListeners.clear()
        progressUpdater.stopTimer()
        mediaSession?.release()
        notificationAdapter?.lastArtwork = null
        notificationManager?.setPlayer(null)
        mediaSessionConnector?.setPlayer(null)

        //Release Queue
        mediaQueue.clear()
        concatenatingMediaSource.clear()
        progressUpdater.stopTimer()

        //Release ExoPlayer
        exoPlayer?.removeListener(this)
        exoPlayer?.release()

        notificationManager = null
        mediaSessionConnector = null
        exoPlayer = null
        fadePlayer = null
        currentPlayer = null
    }

    /**
     * Stops only the local player, through FadingPlayer, so it fades when fading is on; a cast
     * player is left as it is. The foreground notification is updated in both cases.
     */
    override fun stop() {
        if (currentPlayer === exoPlayer) {
            fadePlayer?.stop()
            progressUpdater.stopTimer()
        }
        AudioPlayerService.NotificationHelper.updateForeground(true)
    }

    /**
     * Targets the same player that getPlayerVolume reads; with Play services unavailable or no
     * Cast session, a remote volume change is dropped.
     */
    fun setPlayerVolume(volume: Float) {
        if (currentPlayer == exoPlayer) {
            exoPlayer?.volume = volume
        } else {
            if (isCastAvailable(context)) {
                val session = CastContext.getSharedInstance(context).sessionManager.currentCastSession
                session?.setVolume(volume.toDouble())
            }
        }
    }

    /**
     * Play-order index of the current window, or -1 without a player or when the window has no
     * mapping.
     */
    override fun getCurrentIndex(): Int {
        return if (currentPlayer == null) -1 else getPlayerIndex(getCurrentMediaIndex())
    }

    /**
     * Null when the resource cannot be loaded as a drawable.
     */
    fun getDefaultArtwork(artRes: Int): Bitmap? {
        return ContextCompat.getDrawable(context, artRes)?.toBitmap()
    }

    /**
     * Negative or out-of-range windows give -1, so callers need not check bounds.
     */
    fun getPlayerIndex(i: Int): Int {
        return if (i >= 0 && i < windowToShuffled.size) windowToShuffled[i] else -1
    }

    fun isPlayWhenReady(): Boolean {
        return currentPlayer?.playWhenReady == true
    }

    /**
     * ExoPlayer allows one SimpleCache per folder, and keeping it in the companion lets every
     * PlayerManager in the process share it.
     */
    companion object {
        /**
         * Created on first use by a remote progressive item and never released here; with
         * NoOpCacheEvictor, cached content is never evicted.
         */
        var cache: SimpleCache? = null

        /**
         * Builds the upstream factory for remote items. The user agent is formatted from a string
         * resource with the Android release, model and display build strings, the item's headers
         * go on every HTTP request, and the transfer listener sees each transfer.
         * DefaultDataSource also opens non-HTTP URIs such as files and content URIs.
         */
        fun buildDataSourceFactory(
            context: Context,
            headers: Map<String, String>?,
            transferListener: HeaderInjectingListener
        ): DefaultDataSource.Factory {
            val userAgent = context.getString(
                R.string.user_agent_string,
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.DISPLAY
            )
            val httpFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent)
            if (headers != null) {
                httpFactory.setDefaultRequestProperties(headers)
            }
            return DefaultDataSource.Factory(context, httpFactory)
                .setTransferListener(transferListener)
        }

        /**
         * Picks the source type from the MIME type: DASH, SmoothStreaming and both HLS spellings
         * use their adaptive factories, and any other type plays as a progressive file.
         */
        fun createMediaSource(context: Context, mediaData: MediaData, transferListener: HeaderInjectingListener): MediaSource {
            val uri = mediaData.getPlayableUri()
            return when (mediaData.mimeType) {
                "application/dash+xml" ->
                    DashMediaSource.Factory(buildDataSourceFactory(context, mediaData.headers, transferListener))
                        .createMediaSource(MediaItem.fromUri(uri))

                "application/vnd.ms-sstr+xml" ->
                    SsMediaSource.Factory(buildDataSourceFactory(context, mediaData.headers, transferListener))
                        .createMediaSource(MediaItem.fromUri(uri))

                "application/x-mpegURL", "application/vnd.apple.mpegurl" ->
                    HlsMediaSource.Factory(buildDataSourceFactory(context, mediaData.headers, transferListener))
                        .createMediaSource(MediaItem.fromUri(uri))

                else -> {
                    val headers = mediaData.headers
                    // isHttp reads the scheme of mediaData.uri while the source plays
                    // getPlayableUri(); https matches too because only the prefix is checked. Only
                    // spaces are percent-encoded, so a b.mp3 becomes a%20b.mp3.
                    val isHttp = mediaData.uri.scheme?.startsWith("http") == true
                    val encodedUri = uri.toString().replace(" ", "%20")
                    // Remote files go through the shared disk cache
                    val dataSourceFactory: DataSource.Factory = if (isHttp) {
                        if (cache == null) {
                            val cacheRoot = PlayerConfig.cacheDir ?: context.cacheDir
                            cache = SimpleCache(File(cacheRoot, "media"), NoOpCacheEvictor())
                        }
                        CacheDataSource.Factory()
                            .setCache(cache!!)
                            .setUpstreamDataSourceFactory(buildDataSourceFactory(context, headers, transferListener))
                    } else {
                        // Local items skip the cache, the headers and the transfer listener.
                        DefaultDataSource.Factory(context)
                    }
                    // Constant-bitrate seeking lets files with no seek table still be seeked, by
                    // estimating byte offsets from the bitrate.
                    val extractorsFactory = DefaultExtractorsFactory()
                        .setConstantBitrateSeekingEnabled(true)
                        .setConstantBitrateSeekingAlwaysEnabled(true)
                    ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(encodedUri)))
                }
            }
        }

        /**
         * True only when Play services report SUCCESS; a check that throws is logged and counts as
         * unavailable. Every cast volume path checks this first.
         */
        fun isCastAvailable(context: Context): Boolean {
            return try {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            } catch (t: Throwable) {
                Timber.w(t)
                false
            }
        }
    }

    /**
     * Wraps fades around pause, resume, stop and changes of item, using the outer animateVolume
     * and reporting PAUSED to the outer listeners. Apart from stop, each faded action runs in both
     * the end and the cancel callback of its ramp, so a cancelled ramp still completes it. With
     * fadeEnabled off the overrides pass straight through, except that a seek within the current
     * item still ramps the volume to full.
     */
    inner class FadingPlayer(private val player: ExoPlayer) : ForwardingPlayer(player) {
        /**
         * Length of each ramp, out and back in.
         */
        private val fadeDurationMs: Long = 600

        var fadeEnabled = true

        /**
         * Moves to the next item, or restarts the current one when there is none. It calls the
         * wrapped player's seekTo, so it never re-enters the faded seekTo, and it does nothing on
         * an empty timeline or during an ad.
         */
        private fun seekToNextOrCurrent(player: Player) {
            val timeline = player.currentTimeline
            if (!timeline.isEmpty && !player.isPlayingAd) {
                val currentIndex = player.currentWindowIndex
                val nextIndex = player.nextMediaItemIndex
                if (nextIndex != C.INDEX_UNSET) {
                    player.seekTo(nextIndex, C.TIME_UNSET)
                } else {
                    player.seekTo(currentIndex, 0L)
                }
            }
        }

        /**
         * Reports PAUSED, fades out, then skips and fades back in; the skip happens whether the
         * fade-out ends or is cancelled.
         */
        override fun seekToNext() {
            if (fadeEnabled) {
                for (listener in playerListeners) {
                    listener.onStateChanged(MediaPlayer.PlaybackState.PAUSED)
                }
                animateVolume(0f, true, fadeDurationMs, {
                    seekToNextOrCurrent(player)
                    animateVolume(1f, true, fadeDurationMs)
                }, {
                    seekToNextOrCurrent(player)
                    animateVolume(1f, true, fadeDurationMs)
                })
            } else {
                seekToNextOrCurrent(player)
            }
        }

        /**
         * Resume sets the volume to zero, starts playback and ramps to full, landing at full even
         * when the ramp is cancelled. Pause sets userPaused so isPlaying turns false at once,
         * fades out, and only then pauses and puts the volume back to full for the next start.
         */
        override fun setPlayWhenReady(playWhenReady: Boolean) {
            if (fadeEnabled) {
                if (playWhenReady) {
                    userPaused = false
                    volume = 0f
                    super.setPlayWhenReady(playWhenReady)
                    animateVolume(1f, true, fadeDurationMs, { volume = 1f }, { volume = 1f })
                } else {
                    // Fade out before pausing
                    userPaused = true
                    for (listener in playerListeners) {
                        listener.onStateChanged(MediaPlayer.PlaybackState.PAUSED)
                    }
                    animateVolume(0f, true, fadeDurationMs, {
                        userPaused = false
                        super.setPlayWhenReady(playWhenReady)
                        volume = 1f
                    }, {
                        userPaused = false
                        super.setPlayWhenReady(playWhenReady)
                        volume = 1f
                    })
                }
                return
            }
            super.setPlayWhenReady(playWhenReady)
        }

        /**
         * Same pattern as seekToNext, but it moves with the previous-item behaviour that
         * ForwardingPlayer passes through.
         */
        override fun seekToPrevious() {
            if (fadeEnabled) {
                for (listener in playerListeners) {
                    listener.onStateChanged(MediaPlayer.PlaybackState.PAUSED)
                }
                animateVolume(0f, true, fadeDurationMs, {
                    super.seekToPrevious()
                    animateVolume(1f, true, fadeDurationMs)
                }, {
                    super.seekToPrevious()
                    animateVolume(1f, true, fadeDurationMs)
                })
                return
            }
            super.seekToPrevious()
        }

        /**
         * A change of item with fading on fades out, then seeks in the callback and brings the
         * wrapped player's playWhenReady in line. A finished ramp then fades back in, while a
         * cancelled one jumps to full volume. A seek within the current item always ramps to full
         * and seeks at once; with fading off, a change of item also seeks at once.
         */
        override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
            if (player.currentWindowIndex != mediaItemIndex) {
                if (fadeEnabled) {
                    animateVolume(0f, true, fadeDurationMs, {
                        super.seekTo(mediaItemIndex, positionMs)
                        if (player.playWhenReady != playWhenReady) {
                            player.playWhenReady = playWhenReady
                        }
                        if (playWhenReady) {
                            animateVolume(1f, false)
                        }
                    }, {
                        super.seekTo(mediaItemIndex, positionMs)
                        if (player.playWhenReady != playWhenReady) {
                            player.playWhenReady = playWhenReady
                        }
                        if (playWhenReady) {
                            animateVolume(1f, true, fadeDurationMs)
                        }
                    })
                    return
                }
            } else {
                animateVolume(1f, true, fadeDurationMs, { volume = 1f }, {})
            }
            super.seekTo(mediaItemIndex, positionMs)
        }

        /**
         * Reports PAUSED and fades out; super.stop runs in the end callback, while the cancel
         * callback only puts the volume back to full.
         */
        override fun stop() {
            if (fadeEnabled) {
                for (listener in playerListeners) {
                    listener.onStateChanged(MediaPlayer.PlaybackState.PAUSED)
                }
                animateVolume(0f, true, fadeDurationMs, {
                    volume = 1f
                }, {
                    super.stop()
                    volume = 1f
                })
                return
            }
            super.stop()
        }
    }

    /**
     * Supplies the notification title, text and large icon from mediaQueue, indexed by the
     * player's raw window, which matches queue order. Windows outside the queue give empty text.
     */
    inner class NotificationAdapter : PlayerNotificationManager.MediaDescriptionAdapter {

        /**
         * Last bitmap handed to the notification, paired with the URI of the item it was loaded
         * for; release sets it to null.
         */
        var lastArtwork: Pair<Uri, Bitmap>? = null

        override fun createCurrentContentIntent(player: Player): PendingIntent? {
            return null
        }

        override fun getCurrentContentTitle(player: Player): CharSequence {
            val index = player.currentMediaItemIndex
            if (index >= 0 && index < mediaQueue.size) {
                return mediaQueue[index].title
            }
            return ""
        }

        /**
         * Returns at once with the last art loaded, which may still belong to the previous item,
         * or with fallbackArtRes when none has loaded. The current item's art arrives later
         * through callback.onBitmap. Each call also refreshes the session artwork and starts a new
         * Glide load, and a failed load sends defaultArtRes instead when it can be drawn.
         */
        @Synchronized
        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? {
            val index = player.currentMediaItemIndex
            if (index >= 0 && index < mediaQueue.size) {
                val mediaData = mediaQueue[index]
                updateSessionArtwork(mediaData)
                Glide.with(context).asBitmap().load(mediaData.artwork).apply(RequestOptions().centerCrop())
                    .into(object : CustomTarget<Bitmap>(500, 500) {
                        override fun onResourceReady(
                            bitmap: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            lastArtwork = Pair(mediaData.uri, bitmap)
                            callback.onBitmap(bitmap)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            val fallback = getDefaultArtwork(defaultArtRes)
                            if (fallback != null) {
                                lastArtwork = Pair(mediaData.uri, fallback)
                                callback.onBitmap(fallback)
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }

            //Return resource loaded otherwise fallback
            val artwork = lastArtwork?.second
            if (artwork != null) {
                return artwork
            }
            return getDefaultArtwork(fallbackArtRes)
        }

        override fun getCurrentContentText(player: Player): CharSequence {
            val index = player.currentMediaItemIndex
            if (index >= 0 && index < mediaQueue.size) {
                return mediaQueue[index].artist
            }
            return ""
        }
    }
}
