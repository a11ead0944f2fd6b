package com.code.data.datastore

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class JsonDataResultMapper(private val service: PinterestService) : Function<Any, Any> {
    override fun apply(input: Any): Any {
        // "json data" only labels the retry log line. It is not a URL.
        return PinterestService.withRetry(service, input as Flowable<*>, "json data")
    }
}
