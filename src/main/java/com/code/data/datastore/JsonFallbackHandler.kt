/*
 * Error-recovery step for the JSON-data path: it receives the failure as an untyped value, casts
 * it to Throwable and picks the stream that replaces the failed one. Restricted-media and client
 * errors end the chain as errors. Any other error switches to web-view scraping, synchronously
 * when the selector's dlHl flag is set and asynchronously otherwise, passing true as the last
 * argument in both cases.
 */
package com.code.data.datastore

import timber.log.Timber

import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import app.error.ClientException
import io.reactivex.rxjava3.core.Flowable
import restrictions.RestrictedMediaException
import io.reactivex.rxjava3.functions.Function
import exceptions.MediaFileNotFoundException

class JsonFallbackHandler(private val service: PinterestService, private val parser: ContentParser, private val selector: ContentSelector, private val url: String) : Function<Any, Flowable<MediaFile>> {
    override fun apply(input: Any): Flowable<MediaFile> {
        val throwable = input as Throwable
        var observable: Flowable<MediaFile>
        Timber.d("PinterestService try using json data fail " + throwable.message)
        // Client errors become MediaFileNotFoundException with the same message (empty if null);
        // restricted-media errors pass through unchanged.
        if (throwable is RestrictedMediaException || throwable is ClientException) {
            var cause = throwable
            if (throwable is ClientException) {
                cause = MediaFileNotFoundException(throwable.message.orEmpty())
            }
            observable = Flowable.error(cause)
        } else if (selector.dlHl) {
            observable = PinterestService.scrapeContentSync(service, parser, selector, url, true)
        } else {
            observable = PinterestService.scrapeContentAsync(service, parser, selector, url, true)
        }
        return observable
    }
}
