package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The page resources of a pin page; PinPageResource holds the page's pin under a request key.
 */
class PinterestResponseResourcesData {
    @SerializedName("PinPageResource")
    var pinPageResource: Map<String, PinPageResourceData>? = null

    /**
     * Reads the resources with [gson]; a value that is not a JSON object gives none.
     */
    class PinterestResponseResourcesDataDeserializer(private val gson: Gson) :
        JsonDeserializer<PinterestResponseResourcesData> {

        val type: Type = object : TypeToken<PinterestResponseResourcesData>() {}.type

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): PinterestResponseResourcesData? {
            if (!json.isJsonObject) return null
            val pages = json.asJsonObject.get("PinPageResource")
            return PinterestResponseResourcesData().apply {
                if (pages != null && pages.isJsonObject) {
                    pinPageResource = pages.asJsonObject.entrySet().associate { (key, value) ->
                        key to context.deserialize<PinPageResourceData>(value, PinPageResourceData::class.java)
                    }.filterValues { it != null }
                }
            }
        }
    }
}
