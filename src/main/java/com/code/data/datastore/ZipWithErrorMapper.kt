package com.code.data.datastore

import com.google.android.play.core.assetpacks.z0_2

/**
 * Zips the error stream with a counter and maps each pair through the retry handler.
 */
class ZipWithErrorMapper<T, R>(val fetcher: DataStoreDependencies)
    : mf.d_2<jf.b_2<Throwable>, jf.b_2<*>> {

    /**
     * Returns whatever stream the retry handler builds from the zipped error stream.
     */
    @Throws(Exception::class)
    override fun apply(f: jf.b_2<Throwable>): jf.b_2<*> = f.o(
        jf.b_2.j(),
        z0_2.d
    ).h(SocialRetryHandler.instance)
}
