/*
 * Turns fetched page HTML into a stream of media files by choosing a scraping route. With no post
 * id in the HTML, the original page URL is scraped through PinterestService. Otherwise a direct
 * pin URL is built and loaded through PinterestService, or, when the parser carries a web view
 * script, through a WebViewScrapper whose output is parsed, retried and finally handed to a
 * fallback handler.
 */
package com.code.data.datastore

import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class MediaLookupMapper(
    private val store: PinterestService,
    private val parser: ContentParser,
    private val selector: ContentSelector,
    private val pageUrl: String,
) : Function<String, Flowable<MediaFile>> {
    override fun apply(html: String): Flowable<MediaFile> {
        val postId: String? = PinterestService.extractPostId(html, selector)
        return if (postId.isNullOrEmpty()) {
            PinterestService.scrapeContentAsync(store, parser, selector, pageUrl, false)
        } else {
            // The pattern comes from the selector when set, else from a system property with a
            // built-in default; it needs one %s slot, so post id 123 gives a path ending in
            // /pin/123/.
            val pinDirectUrl = selector.pat?.patDirUrl ?: System.getProperty("sites.pinterest.pin", "https://www.pinterest.com/pin/%s/")
            val bestPinUrl = String.format(pinDirectUrl, postId)
            val webViewScriptJson = parser.webViewScriptJson

            if (webViewScriptJson.isNullOrEmpty()) {
                // No web view script: load the direct pin page
                if (selector.dlHl) PinterestService.scrapeContentSync(
                    store, parser, selector, bestPinUrl, true
                ) else PinterestService.scrapeContentAsync(
                    store, parser, selector, bestPinUrl, true
                )
            } else {
                // Kept so the scrapper can be released when the chain ends
                var scrapper: WebViewScrapper? = null
                // A throw while building or starting the scrapper becomes an error Flowable, so
                // the operators below still handle it.
                val actionChain = try {
                    WebViewScrapper(parser.watchResources).also { scrapper = it }
                        .scrap(store.context, store.okHttpClient, bestPinUrl, parser, true)
                } catch (e: Throwable) {
                    Flowable.error(e)
                }

                // doFinally runs when the scrape stream ends or is cancelled; if construction
                // failed, scrapper is still null and nothing is destroyed.
                actionChain.doFinally {
                    scrapper?.destroy()
                }.flatMap(
                    ParseResultMapper(store, parser, selector, bestPinUrl)
                ).retryWhen(
                    JsonDataResultMapper(store)
                ).onErrorResumeNext(
                    JsonFallbackHandler(
                        store, parser, selector, bestPinUrl
                    )
                )
            }
        }
    }
}
