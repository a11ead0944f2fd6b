/*
 * Builds a MediaFile from a WebViewResult: the url passes through
 * PinterestService.applyUrlConverter with the content parser, the thumb is kept as it is, and the
 * title is tidied.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.MediaFile

internal class MediaFileMapper(
    private val dataSource: PinterestService,
    private val contentParser: ContentParser,
) : io.reactivex.rxjava3.functions.Function<WebViewResult, MediaFile> {

  override fun apply(webViewResult: WebViewResult): MediaFile {
    val mediaFile = MediaFile.forUrl(
        PinterestService.applyUrlConverter(
            dataSource,
            contentParser,
            webViewResult.url,
        ), webViewResult.thumb
    )
    // Each dot becomes a space, so "clip.final.mp4" turns into "clip final mp4"; a null title
    // becomes an empty string.
    mediaFile.title = webViewResult.title?.replace(".", " ") ?: ""
    return mediaFile
  }
}
