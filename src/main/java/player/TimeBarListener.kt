package player

import com.code.app.view.main.player.PlayerControlView
import com.google.android.exoplayer2.ui.TimeBar

/**
 * While the user drags the mini player's time bar, the progress label follows the scrub position.
 * The seek itself is done by the player view's own controller when the scrub stops.
 */
class TimeBarListener(private val view: PlayerControlView) : TimeBar.OnScrubListener {

    override fun onScrubStart(timeBar: TimeBar, position: Long) {
        PlayerControlView.updateTimeLabels(view, position, PlayerControlView.DEFAULT_VALUE.toLong())
    }

    override fun onScrubMove(timeBar: TimeBar, position: Long) {
        PlayerControlView.updateTimeLabels(view, position, PlayerControlView.DEFAULT_VALUE.toLong())
    }

    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {}
}
