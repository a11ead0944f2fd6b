package com.code.domain.logic.utils

import android.util.Log
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Streams fed by callback-style work (the web view scrapes).
 */
object RxUtils {

    /**
     * What a stream runs when subscribed: [executor] gets a (result, error, end) callback that
     * feeds the emitter (see ResultEmitterCallback). It runs only while the stream is not
     * cancelled; a throw from it becomes the stream's error, and if reporting that throws too the
     * original error is logged.
     */
    fun <T : Any> onSubscribe(executor: ((T?, Throwable?, Boolean) -> Unit) -> Unit): FlowableOnSubscribe<T> =
        FlowableOnSubscribe { emitter ->
            if (!emitter.isCancelled) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    executor(ResultEmitterCallback(emitter as FlowableEmitter<Any>))
                } catch (error: Throwable) {
                    try {
                        if (!emitter.isCancelled) {
                            emitter.onError(error)
                        }
                    } catch (reportError: Throwable) {
                        Log.e("RxUtils", error.message, error)
                    }
                }
            }
        }
}
