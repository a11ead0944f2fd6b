/*
 * Maps a retry count and error pair to a retry timer or an error Flowable, logging the error and
 * the count on every call before deciding.
 */
package com.code.data.datastore

import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import timber.log.Timber

class TwitchRetryHandler : Function<Pair<Any, Any>, Flowable<*>> {

    companion object {
        val instance = TwitchRetryHandler()
    }

    override fun apply(errors: Pair<Any, Any>): Flowable<*> {
        Timber.w("TwitchService try when error")
        // The second element must be a Throwable, or this cast fails before any decision is made.
        Timber.e(errors.second as Throwable)
        Timber.d("TwitchService try retrial ${(errors.first as Number).toInt()} times")
        var observer: Flowable<out Any>? = null
        // Counts up to 1 wait count + 1 seconds, e.g. count 1 waits 2 seconds. Higher counts pass
        // the error to Flowable.g.
        if((errors.first as Number).toInt() <= 1L) {
            observer = Flowable.timer((errors.first as Number).toInt() + 1L, TimeUnit.SECONDS)
        } else {
            observer = Flowable.error(errors.second as Throwable)
        }
        return observer
    }

}
