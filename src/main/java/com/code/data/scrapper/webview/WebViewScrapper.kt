/*
 * Loads a web page into an off-screen WebView, runs a JavaScript parser function supplied by
 * ContentParser inside it, and passes each string the script reports to a result callback. Results
 * come from three sources: the DATAPARSER bridge that page scripts call, the page-commit and
 * page-finished hooks, and resource URLs matching watchResourcePatterns. All of them go through
 * onResult, which runs them one at a time on a single executor thread and marks the scrape
 * finished once FINISHED_LOAD and some other event have both arrived. The Flowable form of scrap
 * first downloads the HTML on an io thread, then hands it to a new inner scrapper on the main
 * thread and emits its results as a stream. cancel clears the callback and the finish flags, and
 * destroys the WebView on the main looper.
 */
package com.code.data.scrapper.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.view.View

import com.code.data.scrapper.ContentParser
import instadownload.advanceddownloader.com.R
import com.code.data.scrapper.adblock.AdBlockWebViewClient
import com.code.data.scrapper.adblock.AdBlocker
import com.code.data.scrapper.adblock.PageEvent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.exceptions.UndeliverableException
import timber.log.Timber

import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import okio.source

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * watchResourcePatterns holds regular expressions that are tested against every resource URL the
 * page loads. An instance built without an explicit id takes the next globalId value, starting at
 * 1000, and instanceId appears only in log lines and one error message.
 */
class WebViewScrapper(
    private val watchResourcePatterns: MutableList<String> = ArrayList(),
    val instanceId: Int = globalId++
) {

    companion object {
        private var globalId: Int = 1000
    }

    /**
     * Registered under the name DATAPARSER, so page script can call DATAPARSER.onResult(result,
     * pageEvent). The call arrives on a WebView bridge thread rather than the UI thread, and
     * onParserResult then moves it onto eventExecutor.
     */
    inner class DataParserScriptInterface {
        @JavascriptInterface
        fun onResult(result: String?, pageEvent: String?) {
            onParserResult(result, pageEvent)
        }
    }

    /**
     * Keeps page scripts from showing any UI: dialogs are cancelled, console output is dropped,
     * and new-window requests are answered without opening a window.
     */
    class BrowserWebChromeClient(private val context: Context) : WebChromeClient() {

        /**
         * Cancelling the JsResult lets the page script go on as if the dialog had been dismissed.
         * Returning true stops the WebView from drawing it, so the super call after || in the
         * three dialog handlers is never reached.
         */
        private fun blockAlert(result: JsResult): Boolean {
            result.cancel()
            return true
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
            return blockAlert(result) || super.onJsConfirm(view, url, message, result)
        }

        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
            return blockAlert(result) || super.onJsConfirm(view, url, message, result)
        }

        override fun onJsPrompt(
            view: WebView?,
            url: String?,
            message: String?,
            defaultValue: String?,
            result: JsPromptResult
        ): Boolean {
            return blockAlert(result) || super.onJsPrompt(view, url, message, defaultValue, result)
        }

        /**
         * Returning true marks each console message as handled, so page logging goes nowhere.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return true
        }

        /**
         * The request message is sent back as it is and reported as handled, so no second WebView
         * is ever created for the popup.
         */
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            resultMsg.sendToTarget()
            return true
        }

        /**
         * Decodes an app drawable as the poster. If decoding throws, the error is logged and the
         * framework default is used.
         */
        override fun getDefaultVideoPoster(): Bitmap? {
            return try {
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ic_play_circle_filled_black_24dp
                )
            } catch (e: Throwable) {
                Timber.e(e)
                super.getDefaultVideoPoster()
            }
        }
    }

    /**
     * An inner class, so it can write finalUrl and matchResources and call onParserResult on the
     * scrapper that owns it. preferJsonData decides which script, delay and blacklist are used for
     * the plain page events.
     */
    inner class BrowserWebViewClient(
        private val parser: ContentParser,
        private val preferJsonData: Boolean = false
    ): AdBlockWebViewClient() {

        override fun isAllowAds(): Boolean {
            return parser.allowAds
        }

        /**
         * Chooses the delay the same way getScript chooses the script, so the two always match.
         * For example, preferJsonData true with an empty webViewScriptJson gives wsDelay, and a
         * null delay becomes 0.
         */
        private fun getDelay(parser: ContentParser, preferJsonData: Boolean): Long {
            return (if (preferJsonData) {
                if (!parser.webViewScriptJson.isNullOrEmpty()) parser.wsjnDelay else parser.wsDelay
            } else parser.wsDelay) ?: 0
        }

        /**
         * Prefers webViewScriptJson only when preferJsonData is set and that script is non-empty;
         * otherwise it uses webviewScript.
         */
        private fun getScript(parser: ContentParser, preferJsonData: Boolean): String {
            return if (preferJsonData) {
                if (!parser.webViewScriptJson.isNullOrEmpty()) parser.webViewScriptJson!! else parser.webviewScript
            } else parser.webviewScript
        }

        /**
         * When delay is above 0 and execute2x is true, the script runs twice: first at once under
         * the event name with _FAST appended, then after the delay under the plain name. For
         * example, delay 1500 with FINISHED_LOAD gives FINISHED_LOAD_FAST now and FINISHED_LOAD
         * 1.5 s later. A delay of 0 runs the script once, right away.
         */
        private fun handlePageLoaded(
            view: WebView,
            pageEvent: String,
            script: String,
            delay: Long,
            execute2x: Boolean = true
        ) {
            if (script.isNotEmpty()) {
                if (delay > 0 && execute2x) {
                    executeScript(view, "${pageEvent}_FAST", script)
                }
                if (delay > 0) {
                    // Posts to the current thread's looper if it has one, and to the main looper
                    // otherwise, so the delayed call reaches the WebView on a looper thread.
                    val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
                    handler.postDelayed({
                        executeScript(view, pageEvent, script)
                    }, delay)
                } else {
                    executeScript(view, pageEvent, script)
                }
            } else {
                // Even with no script, this text is reported as a result, and it still counts as
                // an event toward finishing in onResult.
                onParserResult("{result: 'Invalid parser script'}", pageEvent)
            }
        }

        /**
         * Builds a javascript: URL that calls the parser function with the event name as its only
         * argument. The event name is quoted, but the script is spliced in raw, so it must be a
         * JavaScript function expression. Any throw from loadUrl is logged and swallowed.
         */
        private fun executeScript(view: WebView, pageEvent: String, script: String) {
            try {
                view.loadUrl(
                    "javascript:(function(nativeData,parser){parser(nativeData);})('$pageEvent', $script);"
                )
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }

        private fun isBlacklist(url: String?): Boolean {
            val name = URLUtil.guessFileName(url ?: "", null, null)
            val filename: String = if (name != null) File(name).extension else "x.x.x"
            return (if (preferJsonData) parser.blacklistJsonFiles else parser.blacklistFiles).indexOf(
                filename
            ) != -1
        }

        /**
         * All four interception overrides share isBlacklist, so the older URL overloads and the
         * WebResourceRequest overloads block the same things. Blacklisted subresources get an
         * empty response, and navigations to blacklisted URLs are cancelled by returning true.
         */
        override fun shouldInterceptRequest(
            view: WebView?,
            url: String?
        ): WebResourceResponse? {
            return if (isBlacklist(url)) {
                AdBlocker.createEmptyResource()
            } else super.shouldInterceptRequest(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return if (isBlacklist(url)) {
                true
            } else super.shouldOverrideUrlLoading(view, url)
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            return if (isBlacklist(request.url.toString())) {
                AdBlocker.createEmptyResource()
            } else super.shouldInterceptRequest(view, request)
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            return if (isBlacklist(request.url.toString())) {
                true
            } else super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Every loaded URL is tested against each pattern, and each regex is compiled again for
         * every resource. A matching URL is reported once as a LOAD_RESOURCE event, with the URL
         * itself as the result. matchResources is never cleared, so a URL is reported at most once
         * for the whole life of the scrapper, even across cancel.
         */
        override fun onLoadResource(view: WebView?, url: String?) {
            if (url != null && watchResourcePatterns.isNotEmpty()) {
                Timber.w("WebViewScrapper $instanceId watch resource load $url")
                val hasMatches = watchResourcePatterns.any { Regex(it).containsMatchIn(url) }
                if (hasMatches) {
                    Timber.w("WebViewScrapper $instanceId watch resource matches $url")
                    if (!matchResources.contains(url)) {
                        matchResources.add(url)
                        onParserResult(url, PageEvent.LOAD_RESOURCE.name)
                    }
                }
            }
        }

        /**
         * Both branches can run for one commit. The JSON script, when its event list contains cv,
         * runs once with no _FAST pass under COMMIT_VISIBLE_JNPE, and the preferred script runs
         * under COMMIT_VISIBLE.
         */
        @SuppressLint("SetJavaScriptEnabled")
        override fun onPageCommitVisible(view: WebView, url: String) {
            finalUrl = url
            if (parser.useWSJNPageEvent) {
                val useWSJNPageEvents = parser.useWSJNPageEvents
                if (useWSJNPageEvents?.contains("cv") == true) {
                    val script = getScript(parser, true)
                    val delay = getDelay(parser, true)
                    handlePageLoaded(view, "${PageEvent.COMMIT_VISIBLE.name}_JNPE", script, delay, false)
                }
            }
            if (parser.useWSPageEvent) {
                val script = getScript(parser, preferJsonData)
                val delay = getDelay(parser, preferJsonData)
                handlePageLoaded(view, PageEvent.COMMIT_VISIBLE.name, script, delay)
            }
        }

        /**
         * Works like onPageCommitVisible, keyed on pf. handle records whether the JSON script ran.
         */
        @SuppressLint("SetJavaScriptEnabled")
        override fun onPageFinished(view: WebView, url: String) {
            finalUrl = url
            var handle = false
            if (parser.useWSJNPageEvent) {
                val useWSJNPageEvents = parser.useWSJNPageEvents
                if (useWSJNPageEvents?.contains("pf") == true) {
                    val script = getScript(parser, true)
                    val delay = getDelay(parser, true)
                    handlePageLoaded(view, "${PageEvent.FINISHED_LOAD.name}_JNPE", script, delay, false)
                    handle = true
                }
            }
            if (parser.useWSPageEvent) {
                val script = getScript(parser, preferJsonData)
                val delay = getDelay(parser, preferJsonData)
                handlePageLoaded(view, PageEvent.FINISHED_LOAD.name, script, delay)
            } else if (!handle) {
                onParserResult("", PageEvent.FINISHED_LOAD.name)
            }
        }

        /**
         * Returning true tells the framework the app dealt with the lost renderer, so the process
         * is not killed; the WebView is destroyed here.
         */
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            view?.destroy()
            return true
        }
    }

    /**
     * Owned by the main looper: it is created in scrap and released through destroyWebView.
     */
    private var webView: WebView? = null
    /**
     * isFinishing and hasPreFinishedData are only ever turned on by onResult and only turned off
     * by cancel.
     */
    private var isFinishing: Boolean = false
    private var hasPreFinishedData: Boolean = false
    /**
     * Cleared by cancel. Events that were already queued keep the callback they captured when
     * onResult was called.
     */
    private var resultCallback: ((String, String, String?, Boolean) -> Unit)? = null
    // One thread, so events run in the order they came and the result callback is never called
    // twice at once; it ends after 3 s idle, so a finished scrapper leaves no thread behind.
    private val eventExecutor = ThreadPoolExecutor(1, 1, 3L, TimeUnit.SECONDS, LinkedBlockingQueue())
        .apply { allowCoreThreadTimeOut(true) }
    /**
     * A thread-safe queue because the WebView thread adds to it while other threads may read it.
     */
    private val matchResources = LinkedBlockingQueue<String>()
    /**
     * Set to the requested URL by scrap, then replaced by each page-commit or page-finished URL,
     * and by the downloaded page's final URL in scrapInBackground. onResult reads it when it
     * invokes the callback.
     */
    var finalUrl = ""

    /**
     * Destroys any previous WebView first, so an instance holds at most one. Desktop mode
     * (useUAPC) uses the PC user-agent string plus a wide viewport and overview mode. Otherwise
     * the mobile user-agent template is filled with the OS release, model and build display. A
     * null vidato leaves the autoplay setting at its default, and true lets media play without a
     * user gesture.
     */
    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun createWebView(context: Context, parser: ContentParser, preferJsonData: Boolean) {
        destroyWebView()
        val userAgentString: String = if (parser.useUAPC) {
            context.getString(R.string.user_agent_string_pc)
        } else {
            context.getString(
                R.string.user_agent_string,
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.DISPLAY
            )
        }

        webView = WebView(context).apply {
            settings.apply {
                allowFileAccess = true
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                useWideViewPort = parser.useUAPC
                loadWithOverviewMode = parser.useUAPC
                if (parser.useUAPC) {
                    scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
                    setScrollbarFadingEnabled(false)
                }
                parser.vidato?.let { mediaPlaybackRequiresUserGesture = !it }
                setSupportMultipleWindows(false)
                javaScriptCanOpenWindowsAutomatically = false
                setUserAgentString(userAgentString)
            }
            setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
            }
            addJavascriptInterface(DataParserScriptInterface(), "DATAPARSER")
            webViewClient = BrowserWebViewClient(parser, preferJsonData)
            webChromeClient = BrowserWebChromeClient(context)
        }
    }

    /**
     * Steps run in order: detach the chrome client, load about:blank to stop the page's scripts,
     * stop loading, destroy, then drop the reference. WebView calls must happen on its own thread,
     * which is why cancel posts this to the main looper. Any throw is logged.
     */
    internal fun destroyWebView() {
        try {
            webView?.webChromeClient = null
            webView?.loadUrl("about:blank")
            webView?.stopLoading()
            webView?.destroy()
            webView = null
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    private fun getReferer(url: String): String {
        val uri = Uri.parse(url)
        return Uri.Builder().scheme(uri.scheme).authority(uri.authority).build().toString()
    }

    /**
     * Use okhttp3 for download web page
     */
    @Throws(Exception::class)
    private fun okhttpDownloadWebPage(
        okHttpClient: OkHttpClient,
        url: String,
        userAgent: String
    ): Pair<String, String> {
        // A synchronous GET, so it must run off the main thread. The final URL is taken from the
        // request OkHttp ended on, after any redirects. A null body throws, which
        // scrapInBackground catches before it tries okioDownloadPage.
        val builder = Request.Builder().url(url)
            .addHeader("user-agent", userAgent)
            .addHeader("Cache-Control", "no-cache")
            .method("GET", null)
        val resp = okHttpClient.newCall(
            builder.build()
        ).execute()
        val finalUrl = resp.request.url.toString()
        val respBody = resp.body
        val html = respBody?.string()
        return if (html != null) {
            Pair(html, finalUrl)
        } else throw Exception("Could not download web page $url")
    }

    /**
     * Use okio for download web page
     * Fallback whenever okhttp3 error
     */
    @Throws(Exception::class)
    private fun okioDownloadPage(url: String, userAgent: String): Pair<String, String> {
        // Redirects are followed by HttpURLConnection itself. The final URL is read from the
        // Location header and falls back to the requested url when that header is absent. The
        // whole body is copied into memory and decoded as UTF-8; an error status makes inputStream
        // throw.
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = true
        connection.setRequestProperty("User-Agent", userAgent)
        connection.connect()
        val finalUrl = connection.getHeaderField("Location")
        var html: String? = null
        val stream = connection.inputStream
        if (stream != null) {
            stream.source().use {
                ByteArrayOutputStream().use { outputStream ->
                    val bufferedSink = outputStream.sink().buffer()
                    bufferedSink.writeAll(it)
                    bufferedSink.flush()
                    html = outputStream.toString("UTF-8")
                }
            }
        }
        return if (html != null) Pair(html!!, finalUrl ?: url)
        else throw Exception("Could not download web page $url")
    }

    /**
     * Null results are dropped here, but empty strings go through.
     */
    private fun onParserResult(result: String?, pageEvent: String?) {
        if (result != null) {
            onResult(result, pageEvent, resultCallback)
        }
    }

    /**
     * For example, DOM_LOADED first sets hasPreFinishedData, and finished stays false. A later
     * FINISHED_LOAD sets isFinishing, so finished becomes true: the callback gets true, then
     * cancel runs. If FINISHED_LOAD comes first, the next event that is not FINISHED_LOAD finishes
     * the scrape. A null pageEvent also counts as that other event.
     */
    private fun onResult(
        result: String,
        pageEvent: String?,
        resultCallback: ((String, String, String?, Boolean) -> Unit)?
    ) {
        eventExecutor.execute {
            val event = if (pageEvent != null) PageEvent.fromString(pageEvent) else null
            isFinishing = isFinishing || event == PageEvent.FINISHED_LOAD
            hasPreFinishedData = hasPreFinishedData || event != PageEvent.FINISHED_LOAD
            // done once the page finished loading and some other event has been delivered
            val finished = isFinishing && hasPreFinishedData
            resultCallback?.invoke(result, finalUrl, pageEvent, finished)
            if (finished) {
                // cancel runs after the callback, so the last result is delivered before the
                // callback is cleared and the WebView torn down.
                cancel()
            }
        }
    }

    /**
     * Loads the live page with preferJsonData off. It creates and drives a WebView, so call it on
     * the main thread.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun scrap(
        ctx: Context,
        pageUrl: String,
        parser: ContentParser,
        resultCallback: (String, String, String?, Boolean) -> Unit
    ) {
        Timber.w("WebViewScrapper $instanceId scrapping...$pageUrl")
        finalUrl = pageUrl
        this.resultCallback = resultCallback
        createWebView(ctx, parser, false)
        webView?.loadUrl(pageUrl)
    }

    /**
     * Unlike getScript, this picks webViewScriptJson with no fallback when preferJsonData is set.
     * The wrapper is inserted before every </head> in the HTML. If the HTML has none, nothing is
     * injected, and results come only from the page hooks and watched resources. Using pageUrl as
     * the base URL makes relative links resolve against the page.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun scrap(
        ctx: Context,
        pageUrl: String,
        parser: ContentParser,
        html: String,
        preferJsonData: Boolean,
        resultCallback: (String, String, String?, Boolean) -> Unit
    ) {
        Timber.w("WebViewScrapper $instanceId scrapping downloaded html...$pageUrl")
        finalUrl = pageUrl
        this.resultCallback = resultCallback
        createWebView(ctx, parser, preferJsonData)
        // inject the parser script to run on window load
        var parserWebviewScript = if (preferJsonData) {
            parser.webViewScriptJson
        } else parser.webviewScript
        parserWebviewScript = "<script type='text/javascript'>" +
                "window.onload = function(){" +
                "(function(nativeData,parser){parser(nativeData);})" +
                "('${PageEvent.DOM_LOADED.name}', $parserWebviewScript);" +
                "};</script>"
        val script = html.replace("</head>", "$parserWebviewScript</head>")
        webView?.loadDataWithBaseURL(finalUrl, script, "text/html", "UTF-8", null)
    }

    /**
     * The outer Flowable downloads once on Schedulers.io. flatMap then creates a new
     * WebViewScrapper with the same watch patterns and drives it on the main thread. Each
     * non-empty result is emitted paired with the downloaded final URL. On finish, the stream
     * completes if anything was emitted and errors otherwise.
     */
    fun scrap(
        context: Context,
        okHttpClient: OkHttpClient,
        pageUrl: String,
        contentParser: ContentParser,
        preferJsonData: Boolean = false
    ): Flowable<Pair<String, String>> {

        Timber.w("WebViewScrapper $instanceId download html then scrapping...$pageUrl")
        val userAgentString: String = if (contentParser.useUAPC) {
            context.getString(R.string.user_agent_string_pc)
        } else {
            context.getString(
                R.string.user_agent_string,
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.DISPLAY
            )
        }

        return Flowable.create<Pair<String, String>>(
            { emitter ->
                scrapInBackground(
                    okHttpClient,
                    pageUrl,
                    userAgentString,
                    emitter
                )
            }, BackpressureStrategy.BUFFER
        )
            .subscribeOn(Schedulers.io())
            .flatMap { result ->
                val preScrap = result.first
                val preUrl = result.second
                var foundResources = false
                return@flatMap Flowable.create<Pair<String, String>>({
                    // Nothing is created if the subscriber has already disposed.
                    if (it.isCancelled) return@create
                    // Disposing the stream calls the inner scrapper's cancel, which clears its
                    // callback and destroys its WebView. The inner scrap receives pageUrl as its
                    // base, while the emitted pairs carry preUrl.
                    WebViewScrapper(watchResourcePatterns).also { inner -> it.setCancellable(inner::cancel) }.scrap(
                        context,
                        pageUrl,
                        contentParser,
                        preScrap,
                        preferJsonData
                    ) { strRes: String, url: String, pageEvent: String?, finished: Boolean ->
                        if (strRes.isNotEmpty() && !it.isCancelled) {
                            foundResources = true
                            if (!it.isCancelled) it.onNext(Pair(strRes, preUrl))
                        }
                        if (finished && !it.isCancelled) {
                            if (foundResources) {
                                it.onComplete()
                            } else {
                                try {
                                    it.onError(Exception("WebViewScraper $instanceId could not find json data"))
                                } catch (e: Throwable) {
                                    it.onError(e)
                                }
                            }
                        }
                    }
                }, BackpressureStrategy.BUFFER).subscribeOn(AndroidSchedulers.mainThread())
            }
    }

    /**
     * Any failure in OkHttp, not just I/O errors, triggers the HttpURLConnection attempt. If that
     * also throws, its exception goes to onError. This writes finalUrl on the outer scrapper, not
     * the inner one that renders the page.
     */
    private fun scrapInBackground(
        okHttpClient: OkHttpClient,
        pageUrl: String,
        userAgentString: String,
        emitter: FlowableEmitter<Pair<String, String>>
    ) {
        if (emitter.isCancelled) return
        try {
            val result = kotlin.runCatching {
                okhttpDownloadWebPage(
                    okHttpClient,
                    pageUrl,
                    userAgentString
                )
            }.getOrElse {
                okioDownloadPage(
                    pageUrl,
                    userAgentString
                )
            }
            // return with final url
            if (result.second.isNotEmpty()) finalUrl = result.second
            Timber.w("WebViewScrapper download html okhtt/okio success ${result.first.length} # $finalUrl")
            // A disposed subscriber gets neither the page nor completion. At most one pair is
            // emitted, so flatMap creates only one inner scrapper.
            if (!emitter.isCancelled) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            Timber.e(e)
            if (!emitter.isCancelled) {
                try {
                    emitter.onError(e)
                } catch (ex: UndeliverableException) {
                    Timber.e(ex)
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Removes the cookies the scraping WebViews collected, so the next scrape starts without the
     * earlier session.
     */
    fun clearCookies() {
        // CookieManager is shared by the whole process, so this removes cookies for every WebView
        // in the app. flush then writes the removal to storage. It is posted to the main looper
        // and runs after clearCookies returns.
        Handler(Looper.getMainLooper()).post {
            try {
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    }

    /**
     * Stops the scrape and releases its WebView.
     */
    fun destroy() {
        // Same as cancel, so the WebView is released asynchronously, after destroy has returned.
        cancel()
    }

    /**
     * Can be called from eventExecutor through onResult, which is why the WebView teardown is
     * posted to the main looper. Resetting the flags and callback lets a later scrap call reuse
     * this instance with a new WebView.
     */
    fun cancel() {
        Timber.w("WebViewScrapper $instanceId cancelled")
        resultCallback = null
        isFinishing = false
        hasPreFinishedData = false
        Handler(Looper.getMainLooper()).post {
            destroyWebView()
        }
    }
}
