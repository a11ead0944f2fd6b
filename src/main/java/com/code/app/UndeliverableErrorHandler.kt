package com.code.app

import timber.log.Timber

import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.functions.Consumer
import java.io.IOException
import java.net.SocketException

/**
 * Handles errors that RxJava could not deliver to a subscriber.
 */
object UndeliverableErrorHandler : Consumer<Throwable> {
    override fun accept(ourEx: Throwable) {
        var throwable = ourEx
        // The UndeliverableException wrapper is unwrapped to its cause. The !! throws if the cause is null.
        if (throwable is UndeliverableException) {
            throwable = throwable.cause!!
        }
        // Network and interruption errors are dropped without logging.
        if (throwable is IOException ||
            throwable is SocketException ||
            throwable is InterruptedException) {
            return
        }
        // Likely programming errors go to the current thread's handler. If that handler is null,
        // the error is dropped.
        if (throwable is NullPointerException ||
            throwable is IllegalArgumentException) {
            Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), throwable)
            return
        }
        if (throwable is IllegalStateException) {
            Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), throwable)
            return
        }
        // Everything else is only logged.
        Timber.w("Undeliverable exception received, not sure what to do")
        Timber.e(throwable)
    }
}
