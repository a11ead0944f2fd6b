/*
 * Decides one retry step from an (attempt, error) pair. Restricted-media and client errors, and
 * any attempt after the first, are re-emitted as errors, which stops retrying. Otherwise it logs,
 * then waits attempt-number seconds (1 s on the first attempt) before the resubscription.
 */
package com.code.data.datastore

import app.error.ClientException
import timber.log.Timber
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Flowable
import restrictions.RestrictedMediaException
import io.reactivex.rxjava3.functions.Function

class RetryDelayHandler(private val url: String) : Function<Any, Flowable<*>> {
    override fun apply(input: Any): Flowable<*> {
        val pair = input as Pair<Int, Throwable>
        val retryCount = pair.first.toLong()
        val error = pair.second
        if (error is RestrictedMediaException || error is ClientException || retryCount > 1) {
            return Flowable.error<Any>(error)
        }
        Timber.w("PinterestService try using $url retry $retryCount times")
        Timber.e(error)
        return Flowable.timer(retryCount, TimeUnit.SECONDS)
    }
}
