package com.code.data.datastore

import timber.log.Timber
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit

/**
 * Object that handles retry and delay for a pair of retrial count and [Throwable].
 * If the retrial count is less than or equal to 1, returns a [Flowable] timer delayed by that many seconds.
 * Otherwise, returns a [Flowable] that emits the [Throwable].
 */
object RetryDelayMapper :
    Function<Pair<Number, Throwable>, Flowable<*>> {
    override fun apply(p: Pair<Number, Throwable>): Flowable<*> {
        Timber.d("FBD try when error %s", p.second.message)
        Timber.d("FBD try retrial ${p.first.toInt()} times")

        // A count of 1 or less emits after that many seconds; e.g. 0 emits at once, 1 after one
        // second, and 2 rethrows the original error.
        return if (p.first.toInt() <= 1)
            Flowable.timer(p.first.toInt().toLong(), TimeUnit.SECONDS)
        else
            Flowable.error<Any>(p.second)
    }
}
