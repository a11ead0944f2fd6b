/*
 * An RxJava Function that rewrites a WebViewResult's URL through
 * PinterestService.applyUrlConverter, then converts it with the service's webViewResultMapper.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.MediaFile

class UrlResolvingMapper(
    val repository: PinterestService,
    val parser: ContentParser
) : io.reactivex.rxjava3.functions.Function<WebViewResult, MediaFile> {

    override fun apply(t: WebViewResult): MediaFile {
        val converter = repository.webViewResultMapper
        // Mutates the incoming result in place, so the caller's object keeps the converted URL.
        t.url = PinterestService.applyUrlConverter(repository, parser, t.url)
        return converter.toMediaFile(t)
    }
}
