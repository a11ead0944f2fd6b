package com.code.data.datastore

/**
 * Applies the data store's retry handling to the "web" error stream.
 */
class WebViewFetchMapper<T, R>(val loader: PinterestDataStore)
    : mf.d_2<jf.b_2<Throwable>, jf.b_2<*>> {

    @Throws(Exception::class)
    override fun apply(errors: jf.b_2<Throwable>): jf.b_2<*> {
        // The "web" tag is handed unchanged to the shared retry logic.
        return PinterestDataStore.withRetry(loader, errors, "web")
    }
}
