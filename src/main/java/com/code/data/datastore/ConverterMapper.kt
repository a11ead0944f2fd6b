package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import app.mapper.WebViewResultMapper

class ConverterMapper(
    val converter: WebViewResultMapper
) : io.reactivex.rxjava3.functions.Function<WebViewResult, WebViewResult> {

    /**
     * The result is exactly what toMediaFile returns; no other conversion happens here.
     */
    override fun apply(t: WebViewResult): WebViewResult {
        return converter.toMediaFile(t)
    }
}
