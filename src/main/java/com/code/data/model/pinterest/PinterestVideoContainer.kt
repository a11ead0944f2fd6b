package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The videos of a pin or of a story page: one entry per format ("V_720P", "V_HLSV4"...).
 */
class PinterestVideoContainer {
    @SerializedName("video_list")
    var videoList: Map<String, PinterestVideo>? = null

    /**
     * Reads the video list with [gson], skipping formats that are not JSON objects.
     */
    class PinterestVideoListDeserializer(private val gson: Gson) : JsonDeserializer<PinterestVideoContainer> {

        val type: Type = object : TypeToken<PinterestVideoContainer>() {}.type

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): PinterestVideoContainer? {
            if (!json.isJsonObject) return null
            val list = json.asJsonObject.get("video_list")
            return PinterestVideoContainer().apply {
                if (list != null && list.isJsonObject) {
                    videoList = list.asJsonObject.entrySet()
                        .filter { it.value.isJsonObject }
                        .associate { (key, value) -> key to gson.fromJson(value, PinterestVideo::class.java) }
                }
            }
        }
    }
}

class PinterestVideo {
    var url: String? = null

    var width: Int = 0

    var height: Int = 0

    var thumbnail: String? = null

    /** In milliseconds. */
    var duration: Long = 0
}
