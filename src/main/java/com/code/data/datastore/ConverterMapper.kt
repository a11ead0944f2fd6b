package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import app.mapper.WebViewResultMapper

class ConverterMapper(
    val converter: WebViewResultMapper
) : mf.d_2<WebViewResult, WebViewResult> {

    /**
     * The result is exactly what toMediaFile returns; no other conversion happens here.
     */
    override fun apply(t: WebViewResult): WebViewResult {
        return converter.toMediaFile(t)
    }
}
