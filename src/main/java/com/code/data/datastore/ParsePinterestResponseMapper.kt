package com.code.data.datastore

import com.code.data.model.pinterest.PinPageResourceData
import com.code.data.model.pinterest.PinterestResponse
import com.code.data.model.pinterest.PinterestResponseResourcesData
import com.code.data.model.pinterest.PinterestVideoContainer
import com.code.data.scrapper.ResultParser
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Parses a raw response string from scraping into a `PinterestResponse` object,
 * using deserializers built from the given `PinterestService`.
 *
 * @property store The `PinterestService` whose Gson instance the deserializers use.
 */
class ParsePinterestResponseMapper(
    private val store: PinterestService,
) : Function<String, Flowable<PinterestResponse>> {

    /**
     * Apply this mapper to the given input.
     *
     * @param t Input value
     * @return Output value
     */
    override fun apply(t: String) = flowableFrom {
        // Each deserializer wraps the store's Gson, so nested pin data is still parsed with the
        // store's settings while these four types get their own handling.
        val pinListDeserializer =
            PinterestResponse.PinterestResponsePinListDeserializer(store.gson)
        val resourcesDataDeserializer =
            PinterestResponseResourcesData.PinterestResponseResourcesDataDeserializer(store.gson)
        val videoListDeserializer =
            PinterestVideoContainer.PinterestVideoListDeserializer(store.gson)
        val pinPageDeserializer =
            PinPageResourceData.PinterestPinPageDeserializer(store.gson)
        // A new Gson is built on every call, and each adapter is registered under its
        // deserializer's own type, so adding one here affects only this parse.
        val builder = GsonBuilder()
        builder.registerTypeAdapter(pinListDeserializer.type, pinListDeserializer)
        builder.registerTypeAdapter(resourcesDataDeserializer.type, resourcesDataDeserializer)
        builder.registerTypeAdapter(videoListDeserializer.type, videoListDeserializer)
        builder.registerTypeAdapter(pinPageDeserializer.type, pinPageDeserializer)
        val gson = builder.create()
        ResultParser.parse(t, PinterestResponse::class.java, gson)
    }
}
