/*
 * Holds the dependencies and static helpers for fetching Pinterest media. Two web-view scraping
 * pipelines, one synchronous and one asynchronous, map results to MediaFile, retry, and then fall
 * back to another stream on error. withRetry is the shared retry policy that pairs errors with
 * attempt numbers. getRedirectUrl resolves a short link, first with HttpURLConnection and then
 * with OkHttp, and repeats the lookup once when the result yields no post id through
 * extractPostId's regexes.
 */
package com.code.data.datastore

import timber.log.Timber

import android.content.Context
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.data.utils.DataUtils
import com.code.domain.app.model.ContentSelector
import com.google.gson.Gson
import mappers.PreferenceMapper
import app.mapper.WebViewResultMapper
import instadownload.advanceddownloader.com.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.FlowableEmitter
import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.functions.Action
import com.code.domain.logic.utils.ResultEmitterCallback
import io.reactivex.rxjava3.core.Scheduler
import kotlin.jvm.internal.Ref
import reporting.ErrorReport
import failures.NetworkException
import app.executor.PostExecutionThread
import okhttp3.OkHttpClient
import okhttp3.Request

class PinterestService(
    val context: Context,
    val gson: Gson,
    val okHttpClient: OkHttpClient,
    val mapper: PreferenceMapper,
    val webViewResultMapper: WebViewResultMapper,
    val scheduler: Scheduler,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
    val errorReport: ErrorReport
) {

    companion object {

        /**
         * Extra getRedirectUrl attempts when no post id is found: starting from 0 this allows two
         * lookups at most.
         */
        private const val MAX_ALLOW_RETRY_COUNT = 1
        private const val REGEX_CHOOSE_MEDIA_POST_ID = ".*/pin/([^#&?/]*).*"
        /**
         * Level-2 pattern: group 1 is the digit run after the last double dash followed by digits,
         * e.g. "some-title--98765" gives 98765.
         */
        private const val REGEX_CHOOSE_MEDIA_POST_ID_LV2 = ".*--(\\d+).*"

        /**
         * Applies each regex replacement in parser.urlConverter in the map's iteration order, each
         * to the output of the previous one, so later rules see earlier rewrites; keys are
         * compiled as regexes and values may use group references.
         */
        @JvmStatic
        fun applyUrlConverter(
            service: PinterestService,
            parser: ContentParser,
            url: String
        ): String {
            var convertedUrl = url
            for (entry in parser.urlConverter.entries) {
                convertedUrl = convertedUrl.replace(Regex(entry.key), entry.value)
            }
            return convertedUrl
        }

        /**
         * Synchronous pipeline: WebViewScrapInvoker produces (String, String) pairs, which
         * WebViewResultParser and then MediaFileMapper map to a MediaFile. Errors are retried
         * under DownloadedHtmlHandler's policy, and once retries stop they are replaced by
         * FallbackOnError's stream. str is the target URL and z is forwarded to the fallback.
         */
        @JvmStatic
        fun scrapeContentSync(
            pinterestService: PinterestService,
            contentParser: ContentParser,
            contentSelector: ContentSelector,
            str: String,
            z: Boolean
        ): Flowable<MediaFile> {
            // One holder is given to both the invoker and the cancel action, so both work on the
            // same scrapper reference.
            val ref = Ref.ObjectRef<WebViewScrapper?>()

            // An exception thrown while building the scrape becomes an error stream, so it still
            // goes through the retry and fallback steps instead of escaping this call.
            val source: Flowable<*> = try {
                WebViewScrapInvoker(
                    contentParser,
                    ref,
                    pinterestService,
                    str
                ).invoke() as Flowable<*>
            } catch (th: Throwable) {
                Flowable.error<Any>(th)
            }
            val subscribed = (source as Flowable<Pair<String, String>>).doOnCancel(
                com.applovin.exoplayer2.a.c0_2(ref, 2)
            )
            val mapped = subscribed.map(
                WebViewResultParser(pinterestService, contentParser, str)
            )
            val mediaMapped = mapped.map(
                MediaFileMapper(pinterestService, contentParser)
            )
            val retried = mediaMapped.retryWhen(
                DownloadedHtmlHandler(pinterestService)
            )
            return retried.onErrorResumeNext(
                FallbackOnError(pinterestService, contentParser, contentSelector, str, z)
            )
        }

        /**
         * Asynchronous variant: the scrape runs inside Flowable.create and reports through
         * ResultEmitterCallback, buffering every emitted WebViewResult, which UrlResolvingMapper
         * then maps. Retry and fallback follow the same shape as the synchronous variant, using
         * the web-view mappers.
         */
        @JvmStatic
        fun scrapeContentAsync(
            pinterestService: PinterestService,
            contentParser: ContentParser,
            contentSelector: ContentSelector,
            str: String,
            z: Boolean
        ): Flowable<MediaFile> {
            val ref = Ref.ObjectRef<WebViewScrapper?>()
            // Both holders are captured by the create block, so each resubscription after a retry
            // reuses the same scrapper reference and flag.
            val ref2 = Ref.BooleanRef()

            val created = Flowable.create<WebViewResult>(
                { emitter ->
                    PinterestWebFallback(
                        pinterestService,
                        ref,
                        contentParser,
                        str,
                        ref2
                    ).invoke(ResultEmitterCallback(emitter as FlowableEmitter<Any>))
                },
                BackpressureStrategy.BUFFER
            )
            val mapped = created.map(
                UrlResolvingMapper(pinterestService, contentParser)
            )
            // Because subscribeOn moves the upstream subscription, the create block and so the
            // scrape start on the post-execution thread's scheduler.
            val observed = mapped.doOnCancel(
                com.applovin.exoplayer2.a.c0_2(ref, 2)
            ).subscribeOn(pinterestService.postExecutionThread.scheduler)
            val retried = observed.retryWhen(
                WebViewFetchMapper<Any, Any>(pinterestService)
            )
            return retried.onErrorResumeNext(
                WebViewFallbackMapper<Any, Any>(pinterestService, contentParser, contentSelector, str, z)
            )
        }

        // Pair each error with its attempt number before deciding on a retry
        @JvmStatic
        fun withRetry(service: PinterestService, observable: Flowable<Throwable>, message: String): Flowable<*> {
            // range(1, 3) numbers at most three errors, and RetryDelayHandler fails on any attempt
            // above 1, so one delayed retry happens: first error becomes (1, e), waits 1 s and
            // resubscribes; second error becomes (2, e) and ends the stream with that error.
            return observable.zipWith(Flowable.range(1, 3), RetryPairMapper).flatMap(RetryDelayHandler(message))
        }

        /**
         * Returns the Location header, or the connection's final URL when that header is absent;
         * with redirects followed automatically, the final URL is usually the one used.
         * IOExceptions are rethrown as NetworkException with the URL appended and the original
         * kept as the cause.
         */
        @JvmStatic
        fun resolveRedirect(url: String, userAgent: String): String {
            return try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.setInstanceFollowRedirects(true)
                conn.setRequestProperty("User-Agent", userAgent)
                conn.connect()
                val raw = conn.getHeaderField("Location") ?: conn.url.toString()
                conn.disconnect()

                // This plain Exception is not an IOException, so it leaves the method unwrapped.
                if (raw == url || raw.contains("api.pinterest.com")) {
                    throw Exception("URL redirect was not success ${url}")
                }
                raw
            } catch (e: IOException) {
                throw NetworkException(
                    "${e.message ?: "Network error"} -> $url"
                ).apply { initCause(e) }
            }
        }

        /**
         * Returns group 1 of the selector's post-id pattern, or of the default, found in url, or
         * null when nothing matches. An id containing a non-digit is re-matched with the level-2
         * pattern only when patlv2 is true, e.g. "my-pin--4567" yields 4567 and no match yields
         * null. An empty group stays an empty string, because any() on it is false.
         */
        @JvmStatic
        fun extractPostId(url: String, selector: ContentSelector): String? {
            var match: MatchResult? = null;
            match= Regex(selector.pat?.patPostId ?: REGEX_CHOOSE_MEDIA_POST_ID).find(url);

            var id = match?.groups?.get(1)?.value
            if (id != null && id.any { !it.isDigit() } && selector.patlv2 == true) {
                // Non-numeric id: try the level-2 pattern on it
                match = Regex(selector.pat?.patPostIdLevel2 ?: REGEX_CHOOSE_MEDIA_POST_ID_LV2).find(id)

                id = match?.groups?.get(1)?.value
            }
            return id
        }

    }


    /**
     * If no post id can be extracted and retryCount is below MAX_ALLOW_RETRY_COUNT, the whole
     * lookup is repeated. Starting from 0, a URL without an id is looked up twice, and the second
     * redirect is returned even if it still has no id.
     */
    fun getRedirectUrl(
        url: String,
        selector: ContentSelector,
        retryCount: Int
    ): String {
        Timber.d("Pinterest get redirect url try $retryCount")
        // Catching Throwable also catches the NetworkException and the plain Exception from
        // resolveRedirect, so an unchanged or api-host redirect still gets the OkHttp attempt.
        val redirect = try {
            resolveRedirect(url, context.getString(R.string.user_agent_string_pc))
        } catch (_: Throwable) {
            // Fall back to an OkHttp GET request
            val request = Request.Builder()
                .url(url)
                .header(
                    "User-Agent",
                    context.getString(R.string.user_agent_string_pc)
                )
                .method("GET", null)
                .build()

            try {
                val response = okHttpClient.newCall(request).execute()
                // response.request is the last request made, so when the client follows redirects
                // this is the final URL.
                val finalUrl = response.request.url.toString()
                response.close()
                finalUrl
            } catch (e: IOException) {
                throw NetworkException(
                    "${e.message ?: "Network error"} -> $url"
                ).apply { initCause(e) }
            }
        }
        val id = extractPostId(redirect, selector)
        // Retry when no post id can be extracted from the redirect
        return if ((id.isNullOrEmpty()) && retryCount < MAX_ALLOW_RETRY_COUNT) {
            getRedirectUrl(url, selector, retryCount + 1)
        } else {
            redirect
        }
    }
}
