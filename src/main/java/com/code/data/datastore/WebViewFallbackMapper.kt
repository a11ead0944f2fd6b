/*
 * Turns a failed load into a fallback Flowable. Any other error, when useWebViewFallback is on,
 * starts a synchronous scrape of pageUrl with the given loader, parser and selector.
 * Restricted-media and client errors, and every error when the fallback is off, are re-emitted as
 * errors instead.
 */
package com.code.data.datastore

import timber.log.Timber

import app.error.ClientException
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import exceptions.MediaFileNotFoundException
import restrictions.RestrictedMediaException

class WebViewFallbackMapper<T, R>(val loader: PinterestService,
                                  val parser: ContentParser,
                                  val selector:ContentSelector,
                                  val pageUrl:String,
                                  val useWebViewFallback:Boolean)
    : io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.Flowable<MediaFile>> {

    @Throws(Exception::class)
    override fun apply(f: Throwable): io.reactivex.rxjava3.core.Flowable<MediaFile> {
        Timber.d("PinterestService try using webview load fail ${f.message}")
        // Falls back to scraping unless the error is restricted media or a client error, or the fallback is off
        return if (f !is RestrictedMediaException && f !is ClientException && useWebViewFallback) {
            PinterestService.scrapeContentSync(loader, parser, selector, pageUrl, false)
        } else {
            // A ClientException becomes a MediaFileNotFoundException carrying its message, or an
            // empty message when that is null. Every other error passes through unchanged.
            io.reactivex.rxjava3.core.Flowable.error(
                (if (f is ClientException) MediaFileNotFoundException(f.message ?: "") else f) )
        }
    }
}
