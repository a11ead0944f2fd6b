/*
 * Decides what happens after a scrape of a page fails. It logs the error, then either ends the
 * stream with an error or starts PinterestService.scrapeContentAsync again for the same url and
 * selector, passing false as the last argument.
 */
package com.code.data.datastore

import timber.log.Timber

import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import app.error.ClientException
import exceptions.MediaFileNotFoundException
import restrictions.RestrictedMediaException

internal class FallbackOnError(
    private val dataSource: PinterestService,
    private val contentParser: ContentParser,
    private val selector: ContentSelector,
    private val url: String,
    private val shouldRetry: Boolean,
) : io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.Flowable<MediaFile>> {

  override fun apply(error: Throwable): io.reactivex.rxjava3.core.Flowable<MediaFile> {
    Timber.d(
        "PinterestService try downloaded html fail " + error.message,
    )
    // Restricted media, a client error or a cleared shouldRetry flag ends the stream here. Any
    // other error gets one more scrape.
    return if (error is RestrictedMediaException
        || error is ClientException
        || !shouldRetry
    ) { // well at least we tried
      // A ClientException, such as the one WebViewResultParser throws for a known removal message,
      // becomes MediaFileNotFoundException with the same message, or with an empty one when the
      // message is null.
      io.reactivex.rxjava3.core.Flowable.error(
          if (error is ClientException) MediaFileNotFoundException(
              error.message ?: "",
          ) else error,
      )
    } else PinterestService.scrapeContentAsync(
        dataSource, contentParser, selector, url, false
    )
  }
}
