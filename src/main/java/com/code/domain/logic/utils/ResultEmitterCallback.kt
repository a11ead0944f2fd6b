package com.code.domain.logic.utils

import io.reactivex.rxjava3.internal.operators.flowable.c_2

/**
 * Adapts a (result, error, end) callback onto the emitter; nothing is passed on when e() returns
 * true.
 */
class ResultEmitterCallback(private val emitter: c_2.a_2<Any>) : (Any?, Throwable?, Boolean) -> Unit {
    override fun invoke(result: Any?, error: Throwable?, end: Boolean) {
        emitter.apply {
            if (!e()) {
                // A non-null error wins over any result in the same call.
                if (error != null) {
                    f(error)
                } else if (result != null) {
                    a(result)
                    if (end) {
                        b()
                    }
                } else {
                    // A null result with end set finishes with no value; without end it becomes an
                    // IllegalArgumentException.
                    if (end) {
                        b()
                    } else {
                        f(IllegalArgumentException("Result not found"))
                    }
                }
            }
        }
    }
}
