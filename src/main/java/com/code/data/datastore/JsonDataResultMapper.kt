package com.code.data.datastore

import jf.Flowable
import mf.Function

class JsonDataResultMapper(private val service: PinterestService) : Function<Any, Any> {
    override fun apply(input: Any): Any {
        // "json data" only labels the retry log line. It is not a URL.
        return PinterestService.withRetry(service, input as Flowable<*>, "json data")
    }
}
