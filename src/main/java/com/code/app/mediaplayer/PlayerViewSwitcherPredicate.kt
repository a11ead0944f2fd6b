package com.code.app.mediaplayer

/**
 * Matches a registered [MediaPlayer.MediaPlayerCallback] against the provided
 * [PlayerViewSwitcher] by identity.
 *
 * @param playerViewSwitcher Player view switcher to match against.
 */
class PlayerViewSwitcherPredicate(private val playerViewSwitcher: MediaPlayer.MediaPlayerCallback) : (Any?) -> Boolean {

    override fun invoke(callback: Any?): Boolean {
        // Identity match, so an equal but distinct callback is not removed.
        return (callback as MediaPlayer.MediaPlayerCallback?) === playerViewSwitcher
    }
}
