/*
 * Decides, for one numbered failure, whether a Flowable retries. Restricted media, client errors
 * and any count above 1 end the stream with that error, while other failures wait retryCount
 * seconds before resubscribing.
 */
package com.code.data.datastore

import timber.log.Timber

import app.error.ClientException
import restrictions.RestrictedMediaException
import java.util.concurrent.TimeUnit

internal object SocialRetryFunction : io.reactivex.rxjava3.functions.Function<Pair<Int, Throwable>, io.reactivex.rxjava3.core.Flowable<*>> {

  override fun apply(retry: Pair<Int, Throwable>): io.reactivex.rxjava3.core.Flowable<*> {
    val (retryCount, error) = retry
    // A count of 1 waits one second and then retries, a count of 2 rethrows the error, and a count
    // of 0 would retry with no delay.
    return if (error is RestrictedMediaException || error is ClientException || retryCount > 1) {
      io.reactivex.rxjava3.core.Flowable.error<Any>(error)
    } else {
      Timber.w("SocialService retry $retryCount times")
      Timber.e(error)
      io.reactivex.rxjava3.core.Flowable.timer(retryCount.toLong(), TimeUnit.SECONDS)
    }
  }
}
