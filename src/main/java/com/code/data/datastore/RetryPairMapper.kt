/*
 * Combines an error with its attempt number into the (Int, Throwable) pair RetryDelayHandler
 * expects, attempt first.
 */
package com.code.data.datastore

import io.reactivex.rxjava3.functions.BiFunction

object RetryPairMapper : BiFunction<Any, Any, Pair<Int, Throwable>> {
    override fun apply(
        throwable: Any,
        retryCount: Any
    ): Pair<Int, Throwable> = Pair((retryCount as Number).toInt(), throwable as Throwable)
}
