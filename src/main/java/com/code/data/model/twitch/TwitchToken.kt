package com.code.data.model.twitch

import com.google.gson.annotations.SerializedName

/**
 * The app access token from Twitch's OAuth endpoint (POST oauth2/token).
 */
class TwitchToken {
    @SerializedName("access_token")
    var accessToken: String? = null

    /** The token type, sent before the token in the Authorization header ("bearer"). */
    @SerializedName("token_type")
    var authorizationType: String? = null

    /** As delivered by the endpoint. */
    @SerializedName("expires_in")
    var expiresIn: Long = 0

    /** Set by the data store when the token arrives: the time of arrival plus expiresIn. */
    @SerializedName("expires_at")
    var expiresAt: Long = 0
}
