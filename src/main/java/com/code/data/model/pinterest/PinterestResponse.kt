package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * The page state a Pinterest pin page carries as JSON (what the parser script returns): the pins
 * by id, the page resources, and the older list of resource responses. A pin is looked up in
 * that order.
 */
class PinterestResponse {
    var pins: Map<String, PinterestPin>? = null

    var resources: PinterestResponseResources? = null

    var resourceResponses: List<PinterestResourceResponse>? = null

    /**
     * Reads the pins map; a value that is not a JSON object (an empty array, null) gives no map,
     * and entries that are not objects are skipped.
     */
    class PinterestResponsePinListDeserializer(private val gson: Gson) :
        JsonDeserializer<Map<String, PinterestPin>> {

        /** The declared type of [PinterestResponse.pins], so the deserializer applies to it. */
        val type: Type = PinterestResponse::class.java.getDeclaredField("pins").genericType

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Map<String, PinterestPin>? {
            if (!json.isJsonObject) return null
            return json.asJsonObject.entrySet()
                .filter { it.value.isJsonObject }
                .associate { (id, pin) -> id to context.deserialize<PinterestPin>(pin, PinterestPin::class.java) }
        }
    }
}

class PinterestResponseResources {
    var data: PinterestResponseResourcesData? = null
}

/** One entry of resourceResponses: "PinResource" holds the pin. */
class PinterestResourceResponse {
    var name: String? = null

    var response: PinterestResourceResponseData? = null
}

class PinterestResourceResponseData {
    var data: PinterestPin? = null
}
