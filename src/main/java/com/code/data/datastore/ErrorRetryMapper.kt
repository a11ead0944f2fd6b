/*
 * Pairs each upstream error with a count from 1 to 3 and hands each pair to RetryDelayMapper, so
 * only three errors ever get paired.
 */
package com.code.data.datastore

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ErrorRetryMapper(private val source: DataStoreConfig) : Function<Flowable<Throwable>, Flowable<*>> {

    override fun apply(p1: Flowable<Throwable>): Flowable<*> {
        return p1.zipWith(Flowable.range(1, 3),
            ErrorCodeZipper.INSTANCE).flatMap(RetryDelayMapper)
    }

}
