package com.code.data.datastore

import app.error.ClientException
import java.util.concurrent.TimeUnit
import jf.b_2
import mf.d_2
import restrictions.RestrictedMediaException
import zg.a_2

class SocialRetryHandler : d_2<Pair<Any, Any>, b_2<*>> {

    companion object {
        val instance = SocialRetryHandler()
    }

    override fun apply(errors: Pair<Any, Any>): b_2<*> {
        val retryCount = (errors.first as Number).toInt()
        var finalError = errors.second
        var observer: b_2<out Any>? = null
        // A restricted error is never retried. observer stays null, and the error reaches b_2.g
        // below.
        if(finalError !is RestrictedMediaException) {
            // A client error, or any count above 1, is not retried.
            if(finalError is ClientException ||
                (errors.first as Number).toInt() > 1L) {
                observer = b_2.g(errors.second as Throwable)
            } else {
                finalError = errors.second as Throwable
                a_2.a.c("SocialService retry ${retryCount} times")
                a_2.a.d(finalError)
                // The wait equals the retry count, e.g. count 1 waits 1 second.
                observer = b_2.n(
                    retryCount.toLong(),
                    TimeUnit.SECONDS
                )
            }
        }
        return observer ?: b_2.g(finalError as Throwable)
    }

}
