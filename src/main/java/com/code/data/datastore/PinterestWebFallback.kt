/*
 * Runs a WebView scrape of mediaUrl and turns each scraper callback into calls on the emitter,
 * whose arguments are a result, an error and a done flag. A callback holds either a single HTTP
 * link, which becomes one result typed by its file name, or a JSON list of results, of which only
 * entries with a web URL pass. foundResources and the scrapper reference come from the caller and
 * persist across callbacks, so a later completed callback knows whether anything was emitted
 * earlier. Restricted and client errors end the run, and any other failure is only logged.
 */
package com.code.data.datastore

import android.util.Patterns
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.logic.utils.NetworkUtils
import app.error.ClientException
import failures.NetworkException
import instadownload.advanceddownloader.com.R
import java.io.File
import kotlin.jvm.internal.Ref
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import restrictions.RestrictedMediaException
import timber.log.Timber

class PinterestWebFallback(private val service: PinterestService,
                           private val scrapper: Ref.ObjectRef<WebViewScrapper?>,
                           private val parser: ContentParser,
                           private val mediaUrl: String,
                           private val foundResources: Ref.BooleanRef) : ((WebViewResult?, Throwable?, Boolean) -> Unit) -> Unit {

    override fun invoke(p1: (WebViewResult?, Throwable?, Boolean) -> Unit) {
        val resultEmitter = p1
        Timber.d("PinterestService try using web")
        // The check runs before any scraper is made, so when offline the exception goes to whoever
        // invoked this, not through the emitter.
        if (!NetworkUtils.isOnline(service.context)) {
            throw NetworkException("Network is not connected")
        }
        scrapper.element = WebViewScrapper(parser.watchResources)
        scrapper.element?.scrap(service.context, mediaUrl, parser) { result, rUrl, source, completed ->
            var error: Exception? = null
            try {
                try {
                    // A loaded URL containing any configured error fragment means the media page
                    // is missing, and a null fragment list never matches.
                    val uerror = parser.urlErrors?.any {rUrl.contains(it)} ?: false
                    if (uerror) {
                        throw ClientException(service.context.getString(R.string.error_media_not_found_message_details) + "\n" + mediaUrl + "\n==> \uD83D\uDEAB $rUrl")
                    }
                    if (result.contains("manifest_restricted")) {
                        throw RestrictedMediaException(result)
                    }
                    if (result.toHttpUrlOrNull() != null) {
                        foundResources.element = true
                        var response = WebViewResult()
                        response.url = result
                        try {
                            // A guessed name such as clip.m3u8 marks a live stream titled
                            // clip.mp4. Otherwise an extension whose MIME type starts with video,
                            // such as mp4, sets isVideo. Failures here are logged and the bare
                            // result is still emitted.
                            URLUtil.guessFileName(result, null, null)?.let { fileType ->
                                if (fileType.contains("m3u8")) {
                                    response.isVideo = true
                                    response.isLiveStream = true
                                    response.title = fileType.replace(".m3u8", ".mp4")
                                } else {
                                    if ((MimeTypeMap.getSingleton()
                                            .getMimeTypeFromExtension(File(fileType).extension) ?: "")
                                            .startsWith("video")
                                    ) {
                                        response.isVideo = true
                                    }
                                }
                            }
                        } catch (error: Throwable) {
                            Timber.e(error)
                        }
                        resultEmitter.invoke(response, null, false)
                    } else {
                        service.dataUtils.deserialize<List<WebViewResult>>(result, WebViewResultListType().type)?.filter {
                            !it.url.isNullOrEmpty() && Patterns.WEB_URL.matcher(it.url).matches()
                        }?.forEach { response ->
                            foundResources.element = true
                            // The raw title is kept in parentTitle and dots become spaces, so
                            // my.clip.mp4 shows as my clip mp4.
                            response.parentTitle = response.title
                            response.title = response.title?.replace(".", " ")
                            resultEmitter.invoke(response, null, false)
                        }
                    }
                } catch (rError: RestrictedMediaException) {
                    error = rError
                } catch (cError: ClientException) {
                    error = cError
                }
            } catch (error: Throwable) {
                // Other failures, including ones thrown by the emitter, are only logged, so the
                // callback still reaches the completion check below.
                Timber.e(error)
            }
            if(error == null) {
                if(completed) {
                    // Only a completed callback ends the run. If no callback has found a resource,
                    // it ends with a not-found error, and if the emitter throws on that, the
                    // thrown error is emitted instead.
                    if(!foundResources.element) {
                        try {
                            resultEmitter.invoke(null, Exception("Could not find media file"), true)
                        } catch (error: Throwable) {
                            resultEmitter.invoke(null, error, true)
                        }
                    } else {
                        resultEmitter.invoke(null, null, true)
                    }
                }
            } else {
                // A stored error ends the run at once, even when the scrape has not completed.
                resultEmitter.invoke(null, error, true)
            }
        }
    }

}
