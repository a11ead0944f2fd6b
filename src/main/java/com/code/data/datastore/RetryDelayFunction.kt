/*
 * Maps an (attempt number, error) pair to a Flowable for retry handling. It logs the error and the
 * attempt, then either waits or passes the error on.
 */
package com.code.data.datastore

import timber.log.Timber

import java.util.concurrent.TimeUnit

internal object RetryDelayFunction : io.reactivex.rxjava3.functions.Function<Pair<Number, Throwable>, io.reactivex.rxjava3.core.Flowable<*>> {
    override fun apply(attemptsWithError: Pair<Number, Throwable>): io.reactivex.rxjava3.core.Flowable<*> {
        Timber.w("Twitter try when error %s", attemptsWithError.second.message)

        Timber.d("Twitter try retrial " + attemptsWithError.first.toInt() + " times")
        // The attempt is truncated to Int. Attempt 1 gives a one-second timer, while attempt 2 or
        // higher returns Flowable.error with the original throwable.
        return if (attemptsWithError.first.toInt() <= 1) {
            // retry invoked by delay
            io.reactivex.rxjava3.core.Flowable.timer(attemptsWithError.first.toInt().toLong(), TimeUnit.SECONDS)
        } else {
            // stop retrying and pass the error on
            io.reactivex.rxjava3.core.Flowable.error<Throwable>(attemptsWithError.second)
        }
    }
}
