/*
 * Scrapes one media URL in a WebView and reports what it finds through a (result, error, finished)
 * callback. Each string the scraper returns is either a URL, which becomes one or more
 * WebViewResult entries, or serialized text that is deserialized into a list of them. HLS
 * playlists are downloaded and split into one result per variant stream. The caller-owned
 * foundResources flag keeps its value across callbacks and decides whether the final callback
 * reports an error or plain completion.
 */
package com.code.data.datastore

import timber.log.Timber

import android.util.Patterns
import android.webkit.URLUtil.guessFileName
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.adblock.PageEvent
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.logic.utils.NetworkUtils
import failures.NetworkException
import java.io.ByteArrayOutputStream
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.jvm.internal.Ref

internal class WebViewScrapTask(
        private val dependencies: DataStoreDependencies2,
        private val scrapper: WebViewScrapper,
        private val mediaUrl: String,
        private val parser: ContentParser,
        private val foundResources: Ref.BooleanRef) :
        Function1<Function3<WebViewResult?, Throwable?, Boolean, Unit>, Unit> {
    override fun invoke(resultEmitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>) {

        Timber.d("Twitter try using webview")
        // Fails fast with NetworkException before the scraper starts when the device is offline,
        // so nothing reaches resultEmitter.
        if (!NetworkUtils.isOnline(dependencies.context)) {
            throw NetworkException("Network is not connected")
        }
        // The callback carries an isFinished flag, and only a call with that flag set produces the
        // closing emitter call with finished true.
        scrapper.scrap(dependencies.context, mediaUrl, parser) { res, _, event, isFinished ->
            if (Patterns.WEB_URL.matcher(res).matches()) {
                foundResources.element = true
                val pageEvent = event?.let { PageEvent.fromString(it) }
                // Only resources loaded by the page are inspected by file extension. Every other
                // event turns the URL into one plain result.
                val webviewResults = if (pageEvent == PageEvent.LOAD_RESOURCE) {
                    val fileName: String? =
                            guessFileName(res, null, null)
                    val end = fileName?.let {
                        val file = File(it)
                        file.extension
                    }
                    // The extension comes from the guessed file name, so a name ending in .mp4
                    // yields "mp4". A null or unmatched extension leaves this null and falls
                    // through to the plain result below.
                    val yo = when (end) {
                        "mp4" -> {
                            val result = WebViewResult()
                            result.url = res
                            result.isVideo = true
                            result.title = fileName
                            mutableListOf(result)
                        }
                        "m3u8" -> {
                            // Reads the whole playlist into a UTF-8 string. On IOException the
                            // text becomes empty, so it has no BANDWIDTH and the plain fallback is
                            // used.
                            var ii = try {
                                val stream = URL(res).openStream()
                                stream.source().buffer().use { bufferedSource ->
                                val buffer = ByteArrayOutputStream().let {
                                    it.sink().buffer().use { out -> out.writeAll(bufferedSource) }
                                    String(it.toByteArray(), Charsets.UTF_8)
                                }
                                buffer
                                }
                            } catch (e: IOException) {
                                Timber.e(e)
                                ""
                            }
                            // A playlist without BANDWIDTH is not split, and the null result below
                            // sends it to the single-URL fallback.
                            val kk = ii.contains("BANDWIDTH")
                            val pair = if (kk) {
                                val url = URL(res)
                                val list = ArrayList<WebViewResult>()
                                val strings = ii.lines()
                                for (i in strings.indices) {
                                    val line = strings[i]
                                    if (line.contains("BANDWIDTH")) {
                                        try {
                                            // The start index lands just past "RESOLUTION=". For
                                            // "...BANDWIDTH=800000,RESOLUTION=640x360" no comma
                                            // follows, so end becomes the line length and the
                                            // resolution is "640x360". When RESOLUTION= is absent,
                                            // resolution stays null.
                                            var end1 = "RESOLUTION".length + 1 + line.lastIndexOf("RESOLUTION=")
                                            var end =  line.indexOf(",", end1)
                                            if (end < 0 || end < end1) end = line.length
                                            val resolution = if (line.contains("RESOLUTION=")) line.substring(end1, end) else null
                                            // The line after a BANDWIDTH line is taken as the
                                            // variant URI and resolved against the playlist URL by
                                            // VideoStreamResolver.
                                            val videoHttpUrl = VideoStreamResolver.resolveUrl(strings[i + 1], url)
                                            val result = WebViewResult()
                                            result.setVideo(true)
                                            resolution?.let { result.resolution = it }
                                            result.url = videoHttpUrl.toString()
                                            result.title = guessFileName(result.url, null, null)
                                            list.add(result)
                                        } catch (e: NumberFormatException) {
                                            Timber.d("NumberFormatException%s", e.message)
                                        }
                                    }
                                }
                                Pair(true, list)
                            } else Pair(false, ArrayList<WebViewResult>())
                            // The list is returned even when it is empty. If every variant fails
                            // with NumberFormatException, this resource emits nothing and skips
                            // the fallback.
                            when(pair.first) {
                                true -> pair.second
                                else -> null
                            }

                        }
                        else -> null
                    }
                    yo
                            ?: mutableListOf(WebViewResult().apply {
                                this.url = res
                                this.title = guessFileName(this.url, null, null)
                            })
                } else {
                    mutableListOf(WebViewResult().apply {
                        this.url = res
                        this.title = guessFileName(this.url, null, null)
                    })
                }
                webviewResults.forEach {
                    resultEmitter(it, null, false)
                }
            } else {
                // Any string that is not a URL is deserialized as a list of WebViewResult. A null
                // result emits nothing, and only entries with a non-empty web URL set the flag and
                // are emitted.
                val type = WebViewResultListType().type
                val result: List<WebViewResult>? = dependencies.dataUtils.deserialize(res, type)
                result?.forEach {
                    // Errors for one entry, including errors thrown by the emitter, are logged so
                    // the remaining entries are still processed.
                    try {
                        if (it.url.isNotEmpty() && Patterns.WEB_URL.matcher(it.url).matches()) {
                            foundResources.element = true
                            resultEmitter(it, null, false)
                        }
                    } catch (exc: Throwable) {
                        Timber.e(exc)
                    }
                }
            }
            // If nothing was found, the final callback ends the run with an IllegalStateException.
            // Otherwise it ends with a null result and a null error.
            if (isFinished) {
                if (!foundResources.element) {
                    try {
                        resultEmitter(null, IllegalStateException("Twitter could not find media file"), true)
                    } catch (ethrow: Throwable) {
                        // If the emitter throws while reporting that error, it is called again
                        // with the thrown exception, still marked finished.
                        resultEmitter(null, ethrow, true)
                    }
                } else {
                    resultEmitter(null, null, true)
                }
            }

        }
    }

}
