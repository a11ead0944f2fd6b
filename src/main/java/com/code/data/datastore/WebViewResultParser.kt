/*
 * Turns the (href, html) pair that a page scrape yields into one WebViewResult, or throws. It
 * checks the html for known removal messages first and then href for a restriction marker. Only
 * after that does it read href as a direct URL or as a JSON list. FallbackOnError treats both
 * exception types thrown by the checks as final.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import app.error.ClientException
import instadownload.advanceddownloader.com.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import restrictions.RestrictedMediaException

internal class WebViewResultParser(
    private val dataSource: PinterestService,
    private val contentParser: ContentParser,
    private val url: String,
) : io.reactivex.rxjava3.functions.Function<Pair<String, String>, WebViewResult> {

  @Throws(Exception::class)
  override fun apply(pair: Pair<String, String>): WebViewResult {
    val (href, html) = pair
    // When urlErrors is null the comparison is false, so this check is skipped.
    return if (contentParser.urlErrors
            ?.any { html.contains(it) } == true
    ) {
      // there is a known message if
      // the media was removed
      throw ClientException(
          dataSource.context.getString(R.string.error_media_not_found_message_details)
              + '\n' + url + "\n==> \uD83D\uDEAB " + html
      )
    } else if (href.contains("manifest_restricted")) {
      // there is a known message if
      // the link is restricted
      throw RestrictedMediaException(href)
    } else { // look for the first result with a valid url
      val oAuth = href.toHttpUrlOrNull()
      if (oAuth != null) {
        WebViewResult().apply {
          thumb = href
          url = href
        }
      } else {

        dataSource.dataUtils.deserialize<List<WebViewResult>>(
            href, WebViewResultListToken2().type
        )?.first {
          it.url?.isNotEmpty() == true && it.url.toHttpUrlOrNull() != null
        } ?: throw Exception("PinterestService parsed result empty $url")
      }
    }
  }
}
