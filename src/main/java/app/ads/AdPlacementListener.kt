package app.ads

/**
 * Listener for ad placement events
 */
interface AdPlacementListener {
    /**
     * Called when a placement event occurs
     *
     * @param event The ad placement event code
     * @param eventData Additional event data
     */
    fun onPlacementEvent(event: Int, eventData: Any?)
}
