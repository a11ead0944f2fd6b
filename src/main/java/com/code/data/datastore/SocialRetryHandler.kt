/*
 * Maps a retry count and error pair to either a timer that lets the stream retry or an error
 * Flowable that ends it.
 */
package com.code.data.datastore

import app.error.ClientException
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import restrictions.RestrictedMediaException
import timber.log.Timber

class SocialRetryHandler : Function<Pair<Any, Any>, Flowable<*>> {

    companion object {
        val instance = SocialRetryHandler()
    }

    override fun apply(errors: Pair<Any, Any>): Flowable<*> {
        // The pair must hold a Number first and a Throwable second, and other types fail the
        // casts.
        val retryCount = (errors.first as Number).toInt()
        var finalError = errors.second
        var observer: Flowable<out Any>? = null
        // A restricted error is never retried. observer stays null, and the error reaches Flowable.g
        // below.
        if(finalError !is RestrictedMediaException) {
            // Client errors and counts above 1 fail at once. Only other errors at count 1 or lower
            // wait, for retryCount seconds, so count 1 waits one second.
            if(finalError is ClientException ||
                (errors.first as Number).toInt() > 1L) {
                observer = Flowable.error(errors.second as Throwable)
            } else {
                finalError = errors.second as Throwable
                Timber.w("SocialService retry ${retryCount} times")
                Timber.e(finalError)
                observer = Flowable.timer(
                    retryCount.toLong(),
                    TimeUnit.SECONDS
                )
            }
        }
        return observer ?: Flowable.error<Any>(finalError as Throwable)
    }

}
