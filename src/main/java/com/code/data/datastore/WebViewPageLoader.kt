/*
 * Scrapes the page in a WebView once the API lookup has found videos. An empty list fails at once
 * with MediaFileNotFoundException. Otherwise a WebViewScrapAction feeds WebViewResults into a
 * Flowable, which maps them to MediaFiles, runs on the data store's scheduler and retries through
 * ErrorHandler. TwitchVideoMapper then maps each item against the found videos.
 */
package com.code.data.datastore

import com.code.data.model.twitch.TwitchVideo
import com.code.data.model.webview.WebViewResult
import com.code.domain.logic.utils.ResultEmitterCallback
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.functions.Action
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import exceptions.MediaFileNotFoundException
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal class WebViewPageLoader(
    private val dataSource: TwitchDataStore,
    private val contentParser: ContentParser,
    private val pageUrl: String,
) : io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.Flowable<out Any>> {

  override fun apply(input: Any): io.reactivex.rxjava3.core.Flowable<out Any> {
    // The helix videos TwitchVideoLoader found (an empty list when none).
    val results = input as List<TwitchVideo>
    if (results.isEmpty()) {
      return io.reactivex.rxjava3.core.Flowable.error<Any>(
          MediaFileNotFoundException("Page not found\n" + pageUrl)
      )
    }
    // state shared with the scrapping action
    val scrapper = Ref.ObjectRef<WebViewScrapper?>()
    val scrapStarted = Ref.BooleanRef()
    val scrapResult = Ref.ObjectRef<WebViewResult?>()
    val scrapFinished = Ref.BooleanRef()
    val scrapMessage = Ref.ObjectRef<String?>()
    // The refs are made once per apply, so each resubscription by retryWhen starts a new
    // WebViewScrapAction but hands it the same flags, result and scrapper that earlier attempts
    // left. BUFFER holds every emitted result until downstream requests it.
    val source = io.reactivex.rxjava3.core.Flowable.create<WebViewResult>(
        { emitter ->
          WebViewScrapAction(
              dataSource, scrapper, pageUrl, contentParser,
              scrapResult, scrapStarted, scrapMessage, scrapFinished,
          ).invoke(ResultEmitterCallback(emitter as FlowableEmitter<Any>))
        },
        BackpressureStrategy.BUFFER,
    )
    val mapped = source.map(WebViewResultMapperFunction(dataSource.webViewResultMapper))
    // Cancelling the stream cancels the scrapper the ref holds then, if any.
    val observed = mapped.doOnCancel(Action {
      Timber.d("TwitchService doOnCancel")
      scrapper.element?.cancel()
    }).subscribeOn(dataSource.postExecutionThread.scheduler)
    // Retry sits above subscribeOn and the first map, so a failure in the scrape or in
    // WebViewResultMapperFunction runs the whole create block again on the scheduler.
    val retried = observed.retryWhen(ErrorHandler(dataSource))
    return retried.map(TwitchVideoMapper(results, pageUrl, dataSource, contentParser))
  }
}
