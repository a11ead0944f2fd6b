package com.code.app.mediaplayer

/**
 * Checks whether a registered player listener equals [listener].
 *
 * @param listener The listener to match against.
 */
class ListenerEqualityPredicate(private val listener: MediaPlayer.PlayerListener) : (Any?) -> Boolean {

    override fun invoke(playerListener: Any?): Boolean {
        // Uses equals, not identity; null never matches, and a non-listener argument throws
        // ClassCastException.
        return (playerListener as MediaPlayer.PlayerListener?) == listener
    }
}
