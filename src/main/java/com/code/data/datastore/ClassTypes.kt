package com.code.data.datastore

import com.google.gson.internal.Primitives
import io.reactivex.rxjava3.core.Flowable

/**
 * Small shared helpers of the data layer: the boxed class of a type (DataUtils casts Gson results
 * with it) and one-value streams built from a blocking call.
 */
class ClassTypes {

    companion object {

        /** The boxed class for a primitive class (int to Integer...), any other class as it is. */
        @JvmStatic
        fun <T> wrap(type: Class<T>): Class<T> = Primitives.wrap(type)

        /** A stream that runs [callable] when subscribed and emits its result. */
        @JvmStatic
        fun <T : Any> fromCallable(callable: () -> T): Flowable<T> = Flowable.fromCallable(callable)

        /** A stream that runs [source] when subscribed and emits its result. */
        @JvmStatic
        fun <T : Any> toObservable(source: () -> T): Flowable<T> = Flowable.fromCallable(source)
    }
}
