package com.code.data.datastore

/**
 * Applies the data store's retry handling to the "web" error stream.
 */
class WebViewFetchMapper<T, R>(val loader: PinterestService)
    : io.reactivex.rxjava3.functions.Function<io.reactivex.rxjava3.core.Flowable<Throwable>, io.reactivex.rxjava3.core.Flowable<*>> {

    @Throws(Exception::class)
    override fun apply(errors: io.reactivex.rxjava3.core.Flowable<Throwable>): io.reactivex.rxjava3.core.Flowable<*> {
        // The "web" tag is handed unchanged to the shared retry logic.
        return PinterestService.withRetry(loader, errors, "web")
    }
}
