/*
 * Builds a MediaFile from one WebView scrape result, rewriting the result URL with the parser's
 * conversion rules before copying title, flags, description and resolution across.
 */
package com.code.data.datastore

import android.net.Uri
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.app.downloader.model.Dimensions
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.functions.Function

class WebViewResultToMediaMapper(
    private val owner: DataStoreDependencies2,
    private val parser: ContentParser,
) : Function<WebViewResult, MediaFile> {
    override fun apply(webViewResult: WebViewResult): MediaFile {
        var processedUrl = webViewResult.url

        // Each urlConverter key is used as a regex and all its matches are replaced, so later
        // rules see earlier rewrites.
        for ((key, value) in parser.urlConverter)
            processedUrl = processedUrl.replace(Regex(key), value)

        val result = Uri.parse(processedUrl).toString()
        val mediaFile = MediaFile.forUrl(
            result,
            webViewResult.thumb
        )
        mediaFile.title = webViewResult.title ?: ""
        mediaFile.isVideo = webViewResult.isVideo
        mediaFile.isAudio = webViewResult.isAudio
        mediaFile.description = webViewResult.description
        mediaFile.resolution = webViewResult.resolution

        // Dimensions are set only when both width and height are non-zero; otherwise they are left
        // unset here.
        if (
            webViewResult.width != 0 &&
            webViewResult.height != 0
        ) mediaFile.dimensions = Dimensions(
            webViewResult.width,
            webViewResult.height
        )

        return mediaFile
    }
}
