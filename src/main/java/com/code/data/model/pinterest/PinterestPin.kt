package com.code.data.model.pinterest

import com.google.gson.annotations.SerializedName

/**
 * One pin, or one slot of a carousel pin.
 */
class PinterestPin {
    var id: String? = null

    var title: String? = null

    @SerializedName("grid_title")
    var gridTitle: String? = null

    var description: String? = null

    /** The page the pin links to (a YouTube page for embedded videos). */
    var link: String? = null

    /** The image in several sizes ("orig", "736x"...). */
    var images: Map<String, PinterestImage>? = null

    var videos: PinterestVideoContainer? = null

    /** True for a video pin, also when its video is only embedded from another site. */
    @SerializedName("is_video")
    var isVideo: Boolean = false

    @SerializedName("carousel_data")
    var carousel: PinterestCarousel? = null

    @SerializedName("story_pin_data")
    var storyPinData: PinterestStoryPinData? = null
}

class PinterestImage {
    var url: String? = null

    var width: Int = 0

    var height: Int = 0
}

class PinterestImageContainer {
    var images: Map<String, PinterestImage>? = null
}

class PinterestCarousel {
    @SerializedName("carousel_slots")
    var carouselSlots: List<PinterestPin>? = null
}

class PinterestStoryPinData {
    var pages: List<PinterestStoryPage>? = null
}

/** A story page: its blocks, or else one video or one image. */
class PinterestStoryPage {
    var blocks: List<PinterestStoryBlock>? = null

    var video: PinterestVideoContainer? = null

    var image: PinterestImageContainer? = null
}

class PinterestStoryBlock {
    var image: PinterestImageContainer? = null

    var video: PinterestVideoContainer? = null
}
