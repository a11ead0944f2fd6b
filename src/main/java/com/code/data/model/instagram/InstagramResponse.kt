package com.code.data.model.instagram

import com.google.gson.annotations.SerializedName

/**
 * The reply of Instagram's post page as JSON (GET p/{shortcode}?__a=1).
 */
class InstagramResponse {
    var graphql: InstagramGraphql = InstagramGraphql()
}

class InstagramGraphql {
    @SerializedName("shortcode_media")
    var shortCodeMedia: InstagramMediaInfo = InstagramMediaInfo()
}
