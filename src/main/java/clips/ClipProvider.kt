package clips

/**
 * The build flavor the Twitch data store reads (TwitchDataStore.flavor) to choose its client id:
 * the "kc" build, the "social" build, or another. This app is the "social" build: every site of
 * include_services.
 */
class ClipProvider {
    val flavorName: String = "social"
    val isKc: Boolean = false
}
