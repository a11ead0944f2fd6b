/*
 * Serves as the retryWhen handler that WebViewPageLoader installs. It zips each upstream error
 * with a counter from range(1, 3), so at most three errors are paired, numbered 1 to 3, and
 * flatMap hands each pair to TwitchRetryHandler.
 */
package com.code.data.datastore

internal class ErrorHandler(
    private val dataSource: TwitchDataStore,
) : io.reactivex.rxjava3.functions.Function<io.reactivex.rxjava3.core.Flowable<Throwable>, io.reactivex.rxjava3.core.Flowable<out Any>> {

  override fun apply(retryObservable: io.reactivex.rxjava3.core.Flowable<Throwable>): io.reactivex.rxjava3.core.Flowable<out Any> {
    return retryObservable
        .zipWith(io.reactivex.rxjava3.core.Flowable.range(1, 3), ErrorCodeZipper.INSTANCE)
        .flatMap(TwitchRetryHandler.instance)
  }
}
