/*
 * Turns a stream of errors into retry signals. Each error is zipped with 1 to 3 through
 * ErrorCodeZipper, so zipping ends after the third error, and the result is flat-mapped through
 * SocialRetryFunction.
 */
package com.code.data.datastore


internal class RetryOnErrorMapper<T, R>(val source: ScrapperFactory)
    : io.reactivex.rxjava3.functions.Function<io.reactivex.rxjava3.core.Flowable<Throwable>, io.reactivex.rxjava3.core.Flowable<*>> {
    override fun apply(errors: io.reactivex.rxjava3.core.Flowable<Throwable>): io.reactivex.rxjava3.core.Flowable<*> {
            var last = errors.zipWith(io.reactivex.rxjava3.core.Flowable.range(1, 3), ErrorCodeZipper.INSTANCE).flatMap(SocialRetryFunction)

        return last
    }
}
