package com.code.data.model.twitch

import com.google.gson.annotations.SerializedName

/**
 * One video or clip from Twitch's helix API.
 */
class TwitchVideo {
    var id: String? = null

    var title: String? = null

    var description: String? = null

    @SerializedName("thumbnail_url")
    var thumbnail: String? = null

    /** Like "1h2m3s". */
    var duration: String? = null

    var url: String? = null
}
