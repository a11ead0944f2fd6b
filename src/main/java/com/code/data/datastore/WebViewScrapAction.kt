/*
 * Runs one WebView scrape of a media URL and reports through a callback taking a result, an error
 * and a last flag. The scrapper's callback can fire many times. Each response is either a single
 * URL, turned into a video result, or a JSON list of results that is filtered and resolved. Shared
 * Ref holders carry state across responses and back to the creator: the first titled result,
 * whether anything was emitted, and whether a missing page was seen. The last response always ends
 * with a call flagged true.
 */
package com.code.data.datastore

import timber.log.Timber

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.logic.utils.NetworkUtils
import kotlin.jvm.internal.Ref
import exceptions.MediaFileNotFoundException
import failures.NetworkException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class WebViewScrapAction(
    private val dataStore: TwitchDataStore,
    private val scrapper: Ref.ObjectRef<WebViewScrapper?>,
    private val mediaUrl: String,
    private val parser: ContentParser,
    private val videoInfo: Ref.ObjectRef<WebViewResult?>,
    private val foundResources: Ref.BooleanRef,
    private val notFoundUrl: Ref.ObjectRef<String?>,
    private val notFoundContent: Ref.BooleanRef,
) : Function1<Function3<WebViewResult?, Throwable?, Boolean, Unit>, Unit> {

    override fun invoke(resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit) {
        Timber.d("TwitchService try using webview")

        // Throws before creating any scrapper when offline.
        if (!NetworkUtils.isOnline(dataStore.context)) {
            throw NetworkException("Network is not connected")
        }

        // The new scrapper goes into the shared ref, which the creator of this action also holds.
        scrapper.element = WebViewScrapper()
        scrapper.element?.scrap(dataStore.context, mediaUrl, parser) { response, url, _, isLast ->
            var error: Throwable? = null
            try {
                // A response that is not a single URL is a JSON list of results
                if (response.toHttpUrlOrNull() == null) {
                    val results = dataStore.dataUtils
                        .deserialize<List<WebViewResult>>(
                            response,
                            object : com.google.gson.reflect.TypeToken<List<WebViewResult>>() {}.type
                        )

                    results?.forEach { result ->
                        try {
                            if (result.url.toHttpUrlOrNull() != null) {
                                // Keeps the first result with a title, only while none is stored
                                // yet.
                                if (videoInfo.element == null && !result.title.isNullOrEmpty()) videoInfo.element = result
                                // A blob: URL is never emitted itself; it only lends its title to
                                // the stored videoInfo.
                                if (!result.url.startsWith("blob:")) {
                                    // Live streams are re-resolved with null video info; other
                                    // results pass through unchanged.
                                    var finalResult = if (result.isLiveStream) {
                                        VideoStreamResolver.createVideoResult(dataStore.context, result.url, null, parser, true)
                                    } else result

                                    if (finalResult.url.isNotEmpty()) {
                                        finalResult.url = VideoStreamResolver.convertUrl(finalResult.url, parser)
                                        foundResources.element = true
                                        // Replaces videoInfo when none is stored or the stored one
                                        // has no title.
                                        if (videoInfo.element?.title.isNullOrEmpty()) videoInfo.element = finalResult
                                        resultEmitter(finalResult, null, false)
                                    }
                                } else {
                                    if (!result.title.isNullOrEmpty() && videoInfo.element != null) {
                                        videoInfo.element!!.title = result.title
                                        // A stored blob: result is emitted when a titled blob:
                                        // entry arrives, once for each such entry.
                                        if (videoInfo.element?.url?.startsWith("blob:") == true) {
                                            foundResources.element = true
                                            resultEmitter(videoInfo.element, null, false)
                                        }
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // A failing entry is logged and skipped, so later entries in the list
                            // still run.
                            Timber.e(e)
                        }
                    }
                } else {
                    // Unlike the live-stream path, this passes the stored videoInfo and false.
                    val result = VideoStreamResolver.createVideoResult(
                        dataStore.context,
                        response,
                        videoInfo.element,
                        parser,
                        false
                    )

                    if (result.url.isNotEmpty()) {
                        result.url = VideoStreamResolver.convertUrl(result.url, parser)
                        foundResources.element = true
                        if (videoInfo.element?.title.isNullOrEmpty()) videoInfo.element = result
                        resultEmitter(result, null, false)
                    }
                }
            } catch (e: Throwable) {
                // Kept only to wrap in the final generic exception; the not-found checks below
                // still run.
                error = e
                Timber.e(e)
            }

            // A URL counts as not found if it contains any of the parser's urlErrors; with no list
            // it never does.
            val notFound = parser.urlErrors?.any { url.contains(it) } ?: false

            if (notFound) notFoundUrl.element = url
            // Sticky flag: once any response looks like a missing page, it stays true for all
            // later responses.
            notFoundContent.element = notFoundContent.element ||
                    notFound ||
                    response.contains("page-not-found__browse-channels-button") ||
                    response.contains("This clip is no longer available")

            if (isLast) {
                // With nothing emitted, the final call carries an error: not-found if the flag is
                // set, otherwise a generic one wrapping this response's caught error, which may be
                // null.
                if (!foundResources.element) {
                    try {
                        resultEmitter(
                            null,
                            if (notFoundContent.element) {
                                // Prefers the recorded not-found URL over the current one.
                                MediaFileNotFoundException("Page not found\n${notFoundUrl.element ?: url}")
                            } else {
                                Exception("TwitchService could not find media file", error)
                            },
                            true
                        )
                    } catch (e: Throwable) {
                        // If the emitter throws, it is called again with that exception.
                        resultEmitter(null, e, true)
                    }
                } else {
                    resultEmitter(null, null, true)
                }
            }
        }
    }
}
