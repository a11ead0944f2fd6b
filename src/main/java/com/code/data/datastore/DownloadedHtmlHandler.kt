/*
 * Serves as a Flowable retryWhen handler: it passes the stream of upstream errors, with the data
 * source and a text label, to PinterestService.withRetry, and the stream that call returns decides
 * each resubscription.
 */
package com.code.data.datastore

internal class DownloadedHtmlHandler(
    private val dataSource: PinterestService,
) : io.reactivex.rxjava3.functions.Function<io.reactivex.rxjava3.core.Flowable<Throwable>, io.reactivex.rxjava3.core.Flowable<*>> {

  /**
   * Retry policy comes from PinterestService.withRetry, labelled "downloaded html".
   */
  override fun apply(retryObservable: io.reactivex.rxjava3.core.Flowable<Throwable>): io.reactivex.rxjava3.core.Flowable<*> {
    return PinterestService.withRetry(dataSource, retryObservable, "downloaded html")
  }
}
