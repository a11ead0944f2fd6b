/*
 * Wraps WebViewResultMapper.toMediaFile as an RxJava Function, so that WebViewPageLoader can pass
 * it to map on the stream of scraped WebViewResults.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.MediaFile
import app.mapper.WebViewResultMapper

internal class WebViewResultMapperFunction(
    private val webViewResultMapper: WebViewResultMapper
) : io.reactivex.rxjava3.functions.Function<WebViewResult, MediaFile> {

  override fun apply(webViewResult: WebViewResult): MediaFile {
    return webViewResultMapper.toMediaFile(webViewResult)
  }
}
