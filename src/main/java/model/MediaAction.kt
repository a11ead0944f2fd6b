package model

/**
 * A custom action of the player notification: the broadcast action string is also the key the
 * notification uses for the button (NotificationHost, NotificationActionsProvider).
 */
data class MediaAction(
    val action: String,
)
