/*
 * Gson models of an Instagram post: caption text and carousel children are each reached through an
 * edges list of nodes, and each child node is itself an InstagramMediaInfo.
 */
package com.code.data.model.instagram

import com.code.app.downloader.model.Dimensions
import com.google.gson.annotations.SerializedName

/**
 * One Instagram post or one item of a multi-item post (then it sits in the parent's children).
 */
class InstagramMediaInfo {
    var id: String? = null

    @SerializedName("display_url")
    var displayUrl: String? = null

    @SerializedName("video_url")
    var videoUrl: String? = null

    @SerializedName("is_video")
    var isVideo: Boolean = false

    /**
     * Starts at 0 by 0, so a reply without a dimensions key still leaves a non-null value.
     */
    var dimensions: Dimensions = Dimensions(0, 0)

    @SerializedName("edge_media_to_caption")
    var caption: InstagramCaptionEdges? = null

    @SerializedName("edge_sidecar_to_children")
    var children: InstagramChildEdges? = null
}

class InstagramCaptionEdges {
    var edges: List<InstagramCaptionEdge>? = null
}

class InstagramCaptionEdge {
    var node: InstagramCaptionNode? = null
}

class InstagramCaptionNode {
    var text: String? = null
}

class InstagramChildEdges {
    var edges: List<InstagramChildEdge>? = null
}

class InstagramChildEdge {
    /**
     * Read from the key node, and starts as an empty item rather than null.
     */
    @SerializedName("node")
    var shortCodeMedia: InstagramMediaInfo = InstagramMediaInfo()
}
