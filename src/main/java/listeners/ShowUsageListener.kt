package listeners

/**
 * An activity showing the "how to use" page over its content; dismiss closes that page.
 */
interface ShowUsageListener {
    fun dismiss()
}
