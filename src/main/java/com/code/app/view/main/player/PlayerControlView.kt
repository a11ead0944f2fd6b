/*
 * Hosts a StyledPlayerView inside a LinearLayout and connects it to the shared MediaPlayer from
 * PlayerConfig. onFinishInflate finds the player view and sets up its controller and buffering
 * display. It then registers the event listener, a PlayerViewSwitcher and the time-bar listener,
 * and hooks up the stop button. onDetachedFromWindow removes those registrations again. The static
 * updateTimeLabels writes progress and duration text into the controller.
 */
package com.code.app.view.main.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import player.PlayerEventListener
import player.TimeBarListener
import com.code.app.mediaplayer.MediaPlayer
import com.code.app.mediaplayer.PlayerConfig
import com.code.app.mediaplayer.PlayerViewSwitcher
import com.code.app.view.download.MultiActionClickListener2
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.util.Util
import instadownload.advanceddownloader.com.R
import java.util.Formatter
import java.util.Locale

class PlayerControlView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    companion object {

        /**
         * Duration threshold: only durations above zero are written to the duration label.
         */
        const val DEFAULT_VALUE = 0

        /**
         * The player's own time format: "mm:ss" under an hour ("00:00" for 0), "h:mm:ss" above.
         */
        private fun formatTime(timeMs: Long): String {
            val builder = StringBuilder()
            return Util.getStringForTime(builder, Formatter(builder, Locale.getDefault()), timeMs)
        }

        fun updateTimeLabels(playerView: PlayerControlView, newProgress: Long, newDuration: Long) {
            val progressText = playerView.playerView.findViewById<TextView>(R.id.tvProgress)
            progressText?.text = formatTime(newProgress)
            val durationText = playerView.playerView.findViewById<TextView>(R.id.tvDuration)
            // If there is a fixed duration value set, ignore change in duration
            val currentDuration = durationText?.text
            // The duration label is set only once, while it still reads "00:00" and a positive
            // duration arrives. For example, 125000 ms writes "02:05", and later durations are
            // then ignored.
            if (currentDuration == "00:00" && newDuration > DEFAULT_VALUE) {
                durationText.text = formatTime(newDuration)
            }
        }
    }

    private lateinit var playerView: StyledPlayerView
    private var playerViewReady = false

    private val playerEventListener = PlayerEventListener(this)
    internal lateinit var playerManager: MediaPlayer
    private var playerViewState: PlayerViewSwitcher? = null

    private val timeBarListener = TimeBarListener(this)

    // ------------------------------------- Android lifecycle ----------------------------------------------------- //

    fun makeParentVisible() {
        // Returns early when the parent is not a View or is already visible.
        val parentView = (parent as? View)?.takeIf { it.visibility != View.VISIBLE } ?: return
        parentView.visibility = View.VISIBLE
    }

    /**
     * Undoes each registration made in onFinishInflate. It relies on onFinishInflate having
     * already set the lateinit playerView and playerManager.
     */
    override fun onDetachedFromWindow() {
        // Stop Listening to changes on timeBar when the view detaches from the window
        playerView.findViewById<DefaultTimeBar>(R.id.exo_progress)?.removeListener(timeBarListener)
        playerManager.removeListener(playerEventListener)
        playerViewState?.let { playerManager.removePlayerViewSwitcher(it) }
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // If in edit preview mode, ignore
        if (isInEditMode) {
            return
        }

        // Initialize the player view
        playerView = findViewById(R.id.playerView)
        // Keeps the controller on screen when the video surface is touched.
        playerView.setControllerHideOnTouch(false)


        val tvTitle = playerView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.isSelected = true
        tvTitle.isEnabled = true


        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        playerView.showController()

        // Assigned before getInstance, so the value is already in place when the shared player is
        // obtained.
        PlayerConfig.bufferSize = 2

        playerManager = PlayerConfig.getInstance(context)
        playerManager.addListener(playerEventListener)


        // Kept in playerViewState so that onDetachedFromWindow can remove this same switcher.
        val viewSwitcher = PlayerViewSwitcher(playerView, null)
        playerViewState = viewSwitcher
        playerManager.addPlayerViewSwitcher(viewSwitcher)

        playerView.findViewById<DefaultTimeBar>(R.id.exo_progress).addListener(timeBarListener)

        val ibStop = playerView.findViewById<ImageButton>(R.id.ibStop)
        // Stop button clicks go to MultiActionClickListener2, along with this view and action code
        // 1.
        ibStop.setOnClickListener(MultiActionClickListener2(this, 1))

    }
}
