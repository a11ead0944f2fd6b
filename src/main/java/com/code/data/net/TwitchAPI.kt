package com.code.data.net

/**
 * The Twitch client credentials of each build flavor, kept Base64-encoded in the native library
 * (native-lib, loaded by MainApplication) and decoded by the caller. The client id goes with every
 * helix request, the id and secret with the app token request.
 */
object TwitchAPI {
    external fun getCid(): String

    external fun getCs(): String

    external fun getCidKC(): String

    external fun getCsKC(): String

    external fun getSocialCid(): String

    external fun getSocialCs(): String
}
