package com.code.data.datastore

import io.reactivex.rxjava3.core.Flowable

/**
 * A stream that calls this function when subscribed and emits what it returns (an error if it
 * throws).
 */
fun <T : Any> (() -> T).asFlowable(): Flowable<T> = Flowable.fromCallable(this)

/**
 * A stream that runs [block] when subscribed and emits its result (an error if it throws).
 */
fun <T : Any> flowableFrom(block: () -> T): Flowable<T> = Flowable.fromCallable(block)
