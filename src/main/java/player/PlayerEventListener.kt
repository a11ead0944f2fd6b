package player

import com.code.app.mediaplayer.MediaPlayer
import com.code.app.view.main.player.PlayerControlView

/**
 * The mini player's listener on the shared player: progress updates go to its time labels, and
 * playback that starts shows the mini player's parent.
 */
class PlayerEventListener(private val view: PlayerControlView) : MediaPlayer.PlaybackListener() {

    override fun onProgress(currentTime: Long, length: Long) {
        PlayerControlView.updateTimeLabels(view, currentTime, length)
    }

    override fun onStateChanged(state: MediaPlayer.PlaybackState) {
        if (state == MediaPlayer.PlaybackState.PLAYING) view.makeParentVisible()
    }
}
