/*
 * Turns a scraped WebViewResult into a MediaFile, rewriting its URL with the parser's regex
 * converters and dropping byte-range query parameters before copying the display fields.
 */
package com.code.data.datastore

import android.net.Uri
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.app.downloader.model.Dimensions
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.functions.Function

class WebViewResultMapper(private val source: DataStoreConfig,
                          private val parser: ContentParser) : Function<WebViewResult, MediaFile> {

    override fun apply(result: WebViewResult): MediaFile {
        var url = result.url
        var urlBuilder: Uri.Builder
        // Converters run in the map's iteration order, each key as a regex, so later ones see the
        // output of earlier ones.
        for (urlConversion in parser.urlConverter) {
            url = url.replace(urlConversion.key.toRegex(), urlConversion.value)
        }
        val uri = Uri.parse(url)
        // Rebuild the query without the byte-range parameters
        urlBuilder = uri.buildUpon().clearQuery()
        // For ?id=7&bytestart=0&byteend=99 the result is ?id=7, and a parameter repeated in the
        // query keeps only its first value.
        val queryNames = uri.queryParameterNames.toMutableSet()
        queryNames.removeAll(listOf("bytestart", "byteend"))
        for (name in queryNames) {
            urlBuilder.appendQueryParameter(name, uri.getQueryParameter(name))
        }
        url = urlBuilder.build().toString()
        val mediaFile = MediaFile.forUrl(url, result.thumb)
        mediaFile.title = result.title?.replace(".", " ") ?: ""
        mediaFile.isVideo = result.isVideo
        mediaFile.isAudio = result.isAudio
        mediaFile.description = result.description
        mediaFile.resolution = result.resolution
        // Dimensions stay unset unless both width and height are non-zero.
        if(result.width != 0 && result.height != 0) {
            mediaFile.dimensions = Dimensions(result.width, result.height)
        }
        return mediaFile
    }

}
