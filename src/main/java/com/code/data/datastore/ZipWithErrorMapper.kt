package com.code.data.datastore


/**
 * Zips the error stream with a counter and maps each pair through the retry handler.
 */
class ZipWithErrorMapper<T, R>(val fetcher: DataStoreDependencies)
    : io.reactivex.rxjava3.functions.Function<io.reactivex.rxjava3.core.Flowable<Throwable>, io.reactivex.rxjava3.core.Flowable<*>> {

    /**
     * Returns whatever stream the retry handler builds from the zipped error stream.
     */
    @Throws(Exception::class)
    override fun apply(f: io.reactivex.rxjava3.core.Flowable<Throwable>): io.reactivex.rxjava3.core.Flowable<*> = f.zipWith(io.reactivex.rxjava3.core.Flowable.range(1, 3),
        ErrorCodeZipper.INSTANCE
    ).flatMap(SocialRetryHandler.instance)
}
