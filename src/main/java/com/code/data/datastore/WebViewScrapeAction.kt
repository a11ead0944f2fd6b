package com.code.data.datastore

import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import failures.NetworkException
import com.code.domain.logic.utils.NetworkUtils
import timber.log.Timber
import com.code.data.model.webview.WebViewResult
import kotlin.jvm.internal.Ref

/**
 * Action that wraps scraping process within webview
 *
 * @property config Data store configuration
 * @property scrapper Web scrapper
 * @property mediaUrl Media URL
 * @property parser Content parser
 * @property foundResources All found resources
 */
class WebViewScrapeAction(
    private val config: DataStoreConfig,
    private val scrapper: WebViewScrapper,
    private val mediaUrl: String,
    private val parser: ContentParser,
    private val foundResources: Ref.BooleanRef,
) : Function1<Function3<WebViewResult?, Throwable?, Boolean, Unit>, Unit> {
    override fun invoke(resultEmitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>) {
        Timber.d("Facebook try using webview")
        // Connectivity is checked first, so when offline a NetworkException is thrown from invoke
        // and the scrapper is never started.
        if (!NetworkUtils.isOnline(config.context))
            throw NetworkException("Network is not connected")

        // foundResources is a shared mutable counter, so updates made through the callback are
        // visible to whoever created this action.
        scrapper.scrap(
            config.context,
            mediaUrl,
            parser,
            ResourceLookupCallback(foundResources, resultEmitter, config)
        )
    }
}
