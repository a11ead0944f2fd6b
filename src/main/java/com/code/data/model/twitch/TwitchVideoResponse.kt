package com.code.data.model.twitch

/**
 * The reply of helix/videos and helix/clips.
 */
class TwitchVideoResponse {
    var data: List<TwitchVideo>? = null
}
