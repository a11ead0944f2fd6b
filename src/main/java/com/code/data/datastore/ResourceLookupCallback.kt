package com.code.data.datastore

import android.util.Patterns
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import com.code.data.model.webview.WebViewResult
import exceptions.MediaFileNotFoundException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import restrictions.RestrictedMediaException
import timber.log.Timber
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Receives what the scrapper reports for a page (WebViewScrapeAction) and passes it on as results:
 * a watched resource URL becomes one result, a JSON list from the parser script one result per
 * item with a web URL. Restricted media ends the stream with its error; when the page is done and
 * nothing was found, it ends with MediaFileNotFoundException. foundResources is shared by all
 * callbacks of one scrape.
 */
class ResourceLookupCallback(
    private val foundResources: Ref.BooleanRef,
    private val resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit,
    private val config: DataStoreConfig,
) : (String, String, String?, Boolean) -> Unit {

    override fun invoke(result: String, url: String, pageEvent: String?, finished: Boolean) {
        var error: Throwable? = null
        try {
            if (result.contains("manifest_restricted")) {
                throw RestrictedMediaException(result)
            }
            if (result.toHttpUrlOrNull() != null) {
                foundResources.element = true
                val response = WebViewResult()
                response.url = result
                val fileName = URLUtil.guessFileName(result, null, null)
                response.title = fileName
                val mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(File(fileName).extension) ?: ""
                response.isVideo = mimeType.startsWith("video")
                resultEmitter(response, null, false)
            } else if (result.isNotEmpty()) {
                config.dataUtils.deserialize<List<WebViewResult>>(result, WebViewResultListTypeToken().type)
                    ?.filter { !it.url.isNullOrEmpty() && Patterns.WEB_URL.matcher(it.url).matches() }
                    ?.forEach { response ->
                        foundResources.element = true
                        response.parentTitle = response.title
                        response.title = response.title?.replace(".", " ")
                        resultEmitter(response, null, false)
                    }
            }
        } catch (restricted: RestrictedMediaException) {
            error = restricted
        } catch (t: Throwable) {
            Timber.e(t)
        }
        if (error != null) {
            resultEmitter(null, error, true)
        } else if (finished) {
            if (foundResources.element) {
                resultEmitter(null, null, true)
            } else {
                resultEmitter(null, MediaFileNotFoundException("Could not find media file"), true)
            }
        }
    }
}
