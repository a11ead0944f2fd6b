/*
 * Adapts a WebViewResultMapper into an RxJava Function, so streams of WebViewResult map to
 * MediaFile.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.MediaFile
import app.mapper.WebViewResultMapper

class ConverterMapper(
    val converter: WebViewResultMapper
) : io.reactivex.rxjava3.functions.Function<WebViewResult, MediaFile> {

    override fun apply(t: WebViewResult): MediaFile {
        return converter.toMediaFile(t)
    }
}
