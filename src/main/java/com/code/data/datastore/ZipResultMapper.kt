/*
 * Retry policy: combines each error with attempt numbers 1 to 3 through ErrorCodeZipper, so at
 * most three errors are considered, then lets RetryDelayFunction decide each step.
 */
package com.code.data.datastore

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ZipResultMapper(private val dependency: DataStoreDependencies2) : Function<Flowable<Throwable>, Flowable<*>> {
    override fun apply(it: Flowable<Throwable>): Flowable<*> {
        return (it as Flowable<Throwable>)
            .zipWith(Flowable.range(1, 3), ErrorCodeZipper.INSTANCE).flatMap(RetryDelayFunction)
    }
}
