package com.code.data.datastore

internal class DownloadedHtmlHandler(
    private val dataSource: PinterestDataStore,
) : mf.d_2<jf.b_2<Any>, jf.b_2<Any>> {

  /**
   * Retry policy comes from PinterestDataStore.withRetry, labelled "downloaded html".
   */
  override fun apply(retryObservable: jf.b_2<Any>): jf.b_2<Any> {
    return dataSource.withRetry(retryObservable, "downloaded html")
  }
}
