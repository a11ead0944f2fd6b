package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * One PinPageResource entry: the pin of the page.
 */
class PinPageResourceData {
    var data: PinterestPin? = null

    /**
     * Reads the entry with [gson]; a value that is not a JSON object gives none.
     */
    class PinterestPinPageDeserializer(private val gson: Gson) : JsonDeserializer<PinPageResourceData> {

        val type: Type = object : TypeToken<PinPageResourceData>() {}.type

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): PinPageResourceData? {
            if (!json.isJsonObject) return null
            val data = json.asJsonObject.get("data")
            return PinPageResourceData().apply {
                if (data != null && data.isJsonObject) {
                    this.data = context.deserialize(data, PinterestPin::class.java)
                }
            }
        }
    }
}
