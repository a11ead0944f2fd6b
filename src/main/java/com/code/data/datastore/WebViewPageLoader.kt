package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import exceptions.MediaFileNotFoundException
import kotlin.jvm.internal.Ref

/**
 * Builds media files from the page's results through a webview scrap; ErrorHandler decides retries
 * and TwitchVideoMapper gets the original results.
 */
internal class WebViewPageLoader(
    private val dataSource: TwitchDataStore,
    private val contentParser: ContentParser,
    private val pageUrl: String,
) : io.reactivex.rxjava3.functions.Function<List<WebViewResult>, io.reactivex.rxjava3.core.Flowable<out Any>> {

  override fun apply(results: List<WebViewResult>): io.reactivex.rxjava3.core.Flowable<out Any> {
    // An empty list means nothing was found, so the result carries MediaFileNotFoundException with
    // the page URL on its second line.
    if (results.isEmpty()) {
      return io.reactivex.rxjava3.core.Flowable.error<Any>(
          MediaFileNotFoundException("Page not found\n" + pageUrl)
      )
    }
    // state shared with the scrapping action
    val scrapper = Ref.ObjectRef<WebViewScrapper>()
    // Ref holders let WebViewScrapAction and the later stages share one scrapper, its flags and
    // its message.
    val scrapStarted = Ref.BooleanRef()
    val scrapResult = Ref.ObjectRef<WebViewResult>()
    val scrapFinished = Ref.BooleanRef()
    val scrapMessage = Ref.ObjectRef<String>()
    val source = io.reactivex.rxjava3.core.Flowable.f(
        WebViewScrapAction(
            dataSource, scrapper, pageUrl, contentParser,
            scrapResult, scrapStarted, scrapMessage, scrapFinished,
        ),
        5,
    )
    val mapped = io.reactivex.rxjava3.internal.operators.flowable.j_2(
        source, WebViewResultMapperFunction(dataSource.webViewResultMapper)
    )
    val observed = io.reactivex.rxjava3.internal.operators.flowable.d_2(
        mapped, androidx.room.e_2(scrapper, 3)
    ).m(dataSource.postExecutionThread.get())
    val retried = io.reactivex.rxjava3.internal.operators.flowable.r_2(observed, ErrorHandler(dataSource))
    return io.reactivex.rxjava3.internal.operators.flowable.j_2(
        retried, TwitchVideoMapper(results, pageUrl, dataSource, contentParser)
    )
  }
}
