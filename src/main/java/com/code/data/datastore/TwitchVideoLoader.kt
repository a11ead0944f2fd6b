/*
 * Looks up the video or clip named by a url through the twitchApiService of a TwitchDataStore and
 * hands the reply, as a list, to WebViewPageLoader. A regex takes the id from the url. The request
 * depends on whether the url mentions a clip and on the build flavor, and authorization comes from
 * the data store's token. A missing id or token yields an empty list, which WebViewPageLoader
 * turns into MediaFileNotFoundException.
 */
package com.code.data.datastore

import timber.log.Timber

import android.util.Base64
import com.code.data.net.TwitchAPI
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import io.reactivex.rxjava3.core.Flowable

internal class TwitchVideoLoader(
    private val dataSource: TwitchDataStore,
    private val url: String,
    private val selector: ContentSelector,
    private val contentParser: ContentParser,
) : io.reactivex.rxjava3.functions.Function<Boolean, io.reactivex.rxjava3.core.Flowable<out Any>> {

  override fun apply(fetchAccessToken: Boolean): io.reactivex.rxjava3.core.Flowable<out Any> {
    var videoId = (selector.pat?.patPostId ?: ".*(?:/|v|videos|clip|clips)/([^#&?/]*).*").toRegex()
        .find(url, 0)?.groups?.get(1)?.value

    Timber.d("TwitchService video id $videoId")
    // A null or empty id skips the request. The empty list still reaches the trailing flatMap,
    // which applies to both branches, so WebViewPageLoader reports the page as not found.
    return if (videoId.isNullOrEmpty()) {
      io.reactivex.rxjava3.core.Flowable.just<Any>(ArrayList<Any>())
    } else {
      // run makes the token the receiver, so authorizationType and accessToken below are read from
      // it; a null token goes to the elvis branch instead.
      dataSource.token
          ?.run {
            val userAgent = dataSource.getUserAgent(selector)
            // Each call sends the id, an authorization value of the form "<authorizationType>
            // <accessToken>", a client id decoded from Base64 as UTF-8, and the user agent for the
            // selector.
            val api = TwitchAPI
            // Any url that contains "clip", such as ".../clips/x", takes the clip endpoints; all
            // other urls take the video endpoints.
            if (url.matches(".*(clip)+.*".toRegex())) {
              // In both branches isKc is checked before the "social" flavor name, so a flavor that
              // meets both uses the isKc endpoint and client id.
              when {
                dataSource.flavor.isKc -> dataSource.twitchApiService.getClipInfo(
                    videoId,
                    authorizationType + " " + accessToken,
                    String(Base64.decode(api.getCidKC(), Base64.DEFAULT), Charsets.UTF_8),
                    userAgent,
                )

                dataSource.flavor.flavorName == "social" -> dataSource.twitchApiService.getClipStatus(
                    videoId, // identifier
                    authorizationType + " " + accessToken,
                    String(Base64.decode(api.getSocialCid(), Base64.DEFAULT), Charsets.UTF_8),
                    userAgent,
                )

                else -> dataSource.twitchApiService.getClipDetails(
                    videoId,
                    authorizationType + " " + accessToken,
                    String(Base64.decode(api.getCid(), Base64.DEFAULT), Charsets.UTF_8),
                    userAgent,
                )
              }
            } else {
              when {
                dataSource.flavor.isKc -> dataSource.twitchApiService.getVideoStatus(
                    videoId,
                    authorizationType + " " + accessToken,
                    String(Base64.decode(api.getCidKC(), Base64.DEFAULT), Charsets.UTF_8),
                    userAgent,
                )

                dataSource.flavor.flavorName == "social" -> dataSource.twitchApiService.getVideoInfo(
                    videoId, // identifier
                    authorizationType + " " + accessToken,
                    String(Base64.decode(api.getSocialCid(), Base64.DEFAULT), Charsets.UTF_8),
                    userAgent,
                )

                else -> dataSource.twitchApiService.getVideoDetails(
                    videoId,
                    authorizationType + " " + accessToken,
                    String(Base64.decode(api.getCid(), Base64.DEFAULT), Charsets.UTF_8),
                    userAgent,
                )
              }
            }.let { request ->
              // The reply's videos, or an empty list when it has none or the request fails.
              request.map<Any> { response -> response.data ?: ArrayList<Any>() }
                  .onErrorReturn(DataHelpers.INSTANCE)
            }
          }
          ?: io.reactivex.rxjava3.core.Flowable.just<Any>(ArrayList<Any>())
    }.flatMap(WebViewPageLoader(dataSource, contentParser, url))
  }
}
