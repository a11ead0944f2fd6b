package com.code.data.datastore

import timber.log.Timber

import app.error.ClientException
import restrictions.RestrictedMediaException
import core.util.Pair
import java.util.concurrent.TimeUnit

internal object SocialRetryFunction : mf.d_2<Pair<Int, Throwable>, jf.b_2<*>> {

  override fun apply(retry: Pair<Int, Throwable>): jf.b_2<*> {
    val (retryCount, error) = retry
    // Restricted and client errors end at once; others continue only at retryCount 0 or 1, waiting
    // that many seconds.
    return if (error is RestrictedMediaException || error is ClientException || retryCount > 1) {
      jf.b_2.g<Any>(error)
    } else {
      Timber.w("SocialService retry $retryCount times")
      Timber.e(error)
      jf.b_2.n(retryCount.toLong(), TimeUnit.SECONDS)
    }
  }
}
