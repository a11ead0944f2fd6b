package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser

class UrlResolvingMapper(
    val repository: PinterestService,
    val parser: ContentParser
) : io.reactivex.rxjava3.functions.Function<WebViewResult, WebViewResult> {

    override fun apply(t: WebViewResult): WebViewResult {
        val converter = repository.webViewResultMapper
        // This mutates t.url in place before mapping, so the caller's object also holds the
        // converted URL.
        t.url = repository.applyUrlConverter(parser, t.url)
        return converter.toMediaFile(t)
    }
}
