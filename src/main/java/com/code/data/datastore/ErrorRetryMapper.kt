package com.code.data.datastore

import jf.b_2
import mf.d_2

class ErrorRetryMapper(private val source: DataStoreConfig) : d_2<b_2<Any>, b_2<Any>> {

    override fun apply(p1: b_2<Any>): b_2<Any> {
        // Retry timing is decided by the shared RetryDelayMapper.instance.
        return p1.o(b_2.j(),
            android.support.v4.media.session.f()).h(RetryDelayMapper.instance)
    }

}
