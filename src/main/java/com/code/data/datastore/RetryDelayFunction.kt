package com.code.data.datastore

import timber.log.Timber

import java.util.concurrent.TimeUnit

internal object RetryDelayFunction : mf.d_2<Pair<Number, Throwable>, jf.b_2<*>> {
    override fun apply(attemptsWithError: Pair<Number, Throwable>): jf.b_2<*> {
        Timber.w("Twitter try when error %s", attemptsWithError.second.message)

        Timber.d("Twitter try retrial " + attemptsWithError.first.toInt() + " times")
        // The attempt count is truncated by toInt(). 1.9 counts as 1 and waits 1 second, while
        // attempt 2 or more passes the error on.
        return if (attemptsWithError.first.toInt() <= 1) {
            // retry invoked by delay
            jf.b_2.n(attemptsWithError.first.toInt().toLong(), TimeUnit.SECONDS)
        } else {
            // stop retrying and pass the error on
            jf.b_2.g<Throwable>(attemptsWithError.second)
        }
    }
}
