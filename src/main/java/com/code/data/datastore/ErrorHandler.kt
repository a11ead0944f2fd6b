package com.code.data.datastore

internal class ErrorHandler(
    private val dataSource: TwitchDataStore,
) : mf.d_2<jf.b_2<Throwable>, jf.b_2<out Any>> {

  /**
   * Each error goes through ErrorCodeZipper, then TwitchRetryHandler decides what follows.
   */
  override fun apply(retryObservable: jf.b_2<Throwable>): jf.b_2<out Any> {
    return retryObservable
        .o(jf.b_2.j(), ErrorCodeZipper.INSTANCE)
        .h(TwitchRetryHandler.instance)
  }
}
