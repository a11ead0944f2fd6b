package com.code.data.datastore

import jf.Flowable
import mf.Function

class ZipResultMapper(private val dependency: DataStoreDependencies2) : Function<Any, Any> {
    override fun apply(it: Any): Any {
        // Input must be a Flowable. Any other type fails the cast.
        return (it as Flowable<*>)
            .o(Flowable.j(), kotlinx.coroutines.d0_2.m).h(RetryDelayFunction)
    }
}
