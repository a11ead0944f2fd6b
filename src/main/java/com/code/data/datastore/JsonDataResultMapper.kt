/*
 * Retry policy for the JSON-data request: passes the stream of errors to
 * PinterestService.withRetry, labelled "json data" for logging.
 */
package com.code.data.datastore

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class JsonDataResultMapper(private val service: PinterestService) : Function<Flowable<Throwable>, Flowable<*>> {
    override fun apply(input: Flowable<Throwable>): Flowable<*> {
        return PinterestService.withRetry(service, input, "json data")
    }
}
