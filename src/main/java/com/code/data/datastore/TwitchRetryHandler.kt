package com.code.data.datastore

import java.util.concurrent.TimeUnit
import jf.b_2
import mf.d_2
import zg.a_2

class TwitchRetryHandler : d_2<Pair<Any, Any>, b_2<*>> {

    companion object {
        val instance = TwitchRetryHandler()
    }

    /**
     * first must be a Number (the retry count) and second a Throwable. Any other type fails the
     * cast.
     */
    override fun apply(errors: Pair<Any, Any>): b_2<*> {
        a_2.a.c("TwitchService try when error")
        a_2.a.d(errors.second as Throwable)
        a_2.a.a("TwitchService try retrial ${(errors.first as Number).toInt()} times")
        var observer: b_2<out Any>? = null
        // Counts up to 1 wait count + 1 seconds, e.g. count 1 waits 2 seconds. Higher counts pass
        // the error to b_2.g.
        if((errors.first as Number).toInt() <= 1L) {
            observer = b_2.n((errors.first as Number).toInt() + 1L, TimeUnit.SECONDS)
        } else {
            observer = b_2.g(errors.second as Throwable)
        }
        return observer
    }

}
