/*
 * Runs a WebView scrape of mediaUrl and, for each scraper callback, collects a list of results
 * before emitting any, each through the emitter as result, error and done flag. A callback is
 * first checked for a restricted or client error. If there is none, a single HTTP link is resolved
 * through VideoStreamResolver, or a JSON list is filtered and resolved entry by entry. videoInfo
 * holds the main video seen so far and is shared across callbacks. foundResources is shared too,
 * and once the scrape completes it decides between a not-found error and a plain finish.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import app.error.ClientException
import exceptions.MediaFileNotFoundException
import instadownload.advanceddownloader.com.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import restrictions.RestrictedMediaException
import timber.log.Timber

class ScrapWebViewAction(private val scrapper: WebViewScrapper,
                         private val dependencies: DataStoreDependencies,
                         private val mediaUrl: String,
                         private val parser: ContentParser,
                         private val videoInfo: Ref.ObjectRef<WebViewResult?>,
                         private val foundResources: AtomicBoolean) : ((WebViewResult?, Throwable?, Boolean) -> Unit) -> Unit {

    override fun invoke(p1: (WebViewResult?, Throwable?, Boolean) -> Unit) {
        val resultEmitter = p1
        scrapper.scrap(dependencies.context, mediaUrl, parser) { result, rUrl, source, completed ->
            Timber.d("Instagram result $rUrl $source $result")
            val finalResult = mutableListOf<WebViewResult>()
            // The restricted marker is checked before the URL error fragments, so a callback
            // matching both reports the restriction.
            var serror = if (result.contains("manifest_restricted")) {
                RestrictedMediaException(result)
            } else {
                val uerror = parser.urlErrors?.any {rUrl.contains(it)} ?: false
                if(uerror) {
                    ClientException(dependencies.context.getString(R.string.error_media_not_found_message_details) + "\n$mediaUrl" + "\n==> \uD83D\uDEAB $rUrl")
                } else {
                    null
                }
            }
            if(serror == null) {
                if(result.toHttpUrlOrNull() != null) {
                    // The resolved link is kept only with a non-empty url, and it becomes
                    // videoInfo only while videoInfo lacks a title.
                    val resolver = VideoStreamResolver.createVideoResult(dependencies.context, result, videoInfo.element, parser, false)
                    if(resolver.url.isNotEmpty()) {
                        resolver.url = VideoStreamResolver.convertUrl(resolver.url, parser)
                        if(videoInfo.element?.title.isNullOrEmpty()) {
                            videoInfo.element = resolver
                        }
                        resolver.parentTitle = resolver.title
                        resolver.title = resolver.title?.replace(".", " ")
                        finalResult.add(resolver)
                    }
                } else {
                    // A null list adds nothing. Each entry runs in its own try, so a failing entry
                    // is logged and skipped while the rest still go through.
                    dependencies.dataUtils.deserialize<List<WebViewResult>>(result, WebViewResultListTypeToken().type)?.forEach { fResult ->
                        try {
                            fResult.parentTitle = fResult.title
                            fResult.title = fResult.title?.replace(".", " ")
                            if (fResult.isVideo) {
                                if (fResult.url.toHttpUrlOrNull() != null) {
                                    // The first titled video with an HTTP url seeds videoInfo when
                                    // none is set yet.
                                    if (videoInfo.element == null && !fResult.title.isNullOrEmpty()) {
                                        videoInfo.element = fResult
                                    }
                                    if(fResult.url.startsWith("blob:")) {
                                        // A blob url only contributes its title to the current video info
                                        if(!fResult.title.isNullOrEmpty()) {
                                            videoInfo.element?.title = fResult.title
                                            if(videoInfo.element?.url?.startsWith("blob:") == true) {
                                                finalResult.add(videoInfo.element!!)
                                            }
                                        }
                                    } else {
                                        var selectedResult = fResult
                                        // A live stream or master playlist without children is
                                        // resolved again through VideoStreamResolver, and one that
                                        // already lists its children is kept as is.
                                        if(fResult.isLiveStream || fResult.isMasterPlaylist) {
                                            val streams = fResult.children
                                            if(streams == null || streams.isEmpty()) {
                                                selectedResult = VideoStreamResolver.createVideoResult(dependencies.context, fResult.url, fResult, parser, true)
                                            }
                                        }
                                        // An entry left with an empty url is dropped, and a kept
                                        // one replaces videoInfo only while videoInfo has no
                                        // title.
                                        if(selectedResult.url.isNotEmpty()) {
                                            selectedResult.url = VideoStreamResolver.convertUrl(selectedResult.url, parser)
                                            if(videoInfo.element?.title.isNullOrEmpty()) {
                                                videoInfo.element = selectedResult
                                            }
                                            finalResult.add(selectedResult)
                                        }
                                    }
                                }
                            } else if (fResult.url.toHttpUrlOrNull() != null || fResult.thumb?.toHttpUrlOrNull() != null) {
                                finalResult.add(fResult)
                            }
                        } catch (error: Throwable) {
                            Timber.e(error)
                        }
                    }
                }
            }
            // The flag is set before emitting and never cleared here, so one productive callback
            // is enough for the final one to finish without error.
            if(finalResult.isNotEmpty()) {
                foundResources.set(true)
            }
            finalResult.forEach { fResult ->
                resultEmitter.invoke(fResult, null, false)
            }
            // When an error was found, finalResult stayed empty, so the error is the only thing
            // emitted and it ends the run even if the scrape has not completed.
            if(serror == null) {
                if(completed) {
                    // If the emitter throws on the not-found error, the thrown error is emitted
                    // instead.
                    if(!foundResources.get()) {
                        try {
                            resultEmitter.invoke(null, MediaFileNotFoundException("Could not find media file"), true)
                        } catch (error: Throwable) {
                            resultEmitter.invoke(null, error, true)
                        }
                    } else {
                        resultEmitter.invoke(null, null, true)
                    }
                }
            } else {
                resultEmitter.invoke(null, serror, true)
            }
        }
    }

}
