package com.code.data.datastore

import com.onesignal.i3_2

internal class RetryOnErrorMapper<T, R>(val source: ScrapperFactory)
    : mf.d_2<jf.b_2<*>, jf.b_2<*>> {
    override fun apply(errors: jf.b_2<*>): jf.b_2<*> {
            // SocialRetryFunction is applied to the result of o, never to errors directly.
            var last = errors.o(jf.b_2.j(), i3_2.g).h(SocialRetryFunction)

        return last
    }
}
