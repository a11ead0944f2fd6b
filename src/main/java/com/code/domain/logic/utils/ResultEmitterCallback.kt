/*
 * Bridges a (result, error, end) callback into a FlowableEmitter and does nothing once the
 * subscriber has cancelled. An error ends the stream with onError, and a non-null result is
 * emitted, then completes the stream if end is true.
 */
package com.code.domain.logic.utils

import io.reactivex.rxjava3.core.FlowableEmitter

class ResultEmitterCallback(private val emitter: FlowableEmitter<Any>) : (Any?, Throwable?, Boolean) -> Unit {
    override fun invoke(result: Any?, error: Throwable?, end: Boolean) {
        emitter.apply {
            if (!isCancelled()) {
                if (error != null) {
                    onError(error)
                } else if (result != null) {
                    onNext(result)
                    if (end) {
                        onComplete()
                    }
                } else {
                    // A null result with end set just completes; without end it fails the stream.
                    if (end) {
                        onComplete()
                    } else {
                        onError(IllegalArgumentException("Result not found"))
                    }
                }
            }
        }
    }
}
