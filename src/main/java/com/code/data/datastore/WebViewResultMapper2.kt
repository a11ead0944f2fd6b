/*
 * Adapts WebViewResultMapper to an RxJava Function that converts each WebViewResult with
 * toMediaFile.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import app.mapper.WebViewResultMapper

internal class WebViewResultMapFunction(val mapper: WebViewResultMapper) : io.reactivex.rxjava3.functions.Function<WebViewResult, Any> {

    override fun apply(webViewResult: WebViewResult): Any {
        return mapper.toMediaFile(webViewResult)
    }
}
