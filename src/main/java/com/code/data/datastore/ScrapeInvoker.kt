/*
 * Runs a web-view scrape of mediaUrl and turns each raw string the scraper reports into result
 * items or an error, which it passes to the emitter given to invoke. Each scraper callback is
 * sorted by marker text first (restricted, not found, not downloadable), then by the parser's
 * urlErrors, then as one direct URL, and otherwise as a JSON list of WebViewResult items. Every
 * item found is emitted as (item, null, false), and a single call with true as the last argument
 * closes the stream with either an error or nothing. The videoInfo holder and foundResources flag
 * last across callbacks, so later callbacks see the current video and the final one knows whether
 * anything was emitted before.
 */
package com.code.data.datastore

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector
import com.google.gson.reflect.TypeToken
import app.error.ClientException
import instadownload.advanceddownloader.com.R
import kotlin.jvm.internal.Ref
import exceptions.NotDownloadableException
import restrictions.RestrictedMediaException
import exceptions.MediaFileNotFoundException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/**
 * videoInfo holds the current video, which later callbacks rename or reuse; foundResources becomes
 * true once any callback has produced at least one item.
 */
class ScrapeInvoker(
	private val scrapper: WebViewScrapper,
	private val scrapperFactory: ScrapperFactory,
	private val mediaUrl: String,
	private val parser: ContentParser,
	private val videoInfo: Ref.ObjectRef<WebViewResult?>,
	private val selector: ContentSelector,
	private val foundResources: AtomicBoolean
) : (Function3<WebViewResult?, Throwable?, Boolean, Unit>) -> Unit {
	
	override fun invoke(resultEmitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>) {
		val context = scrapperFactory.context
		
		// This callback can fire several times for one scrape; only a call with done set to true
		// can close the stream when there is no error.
		this.scrapper.scrap(context, mediaUrl, parser) { socialResult, url, status, done ->
			Timber.i("SocialService result $url $status $socialResult")
			var exception: Exception? = null
			val resultList: MutableList<WebViewResult> = ArrayList()
			// The marker checks come before any URL or JSON parsing, so a string that contains a
			// marker always becomes an error, even if it also parses.
			if (socialResult.contains("manifest_restricted") || socialResult.contains("resource_login_required")) {
				exception = RestrictedMediaException(socialResult)
			} else if (socialResult.contains("social_content_not_found")
			) { // MediaFileNotFoundException
				exception = MediaFileNotFoundException(
					context.getString(R.string.error_media_not_found_message_details)
							+ '\n' + mediaUrl + "\n" + "==> \uD83D\uDEAB $url"
				)
			} else if (socialResult.contains("social_content_type_not_downloadable")
			) { // Not Downloadable exception
				exception = NotDownloadableException(url)
			} else if (if (parser.urlErrors != null) parser.urlErrors!!.any {
					url.contains(
						it
					)
				} else false) {
				exception = ClientException(
					context.getString(R.string.error_media_not_found_message_details)
							+ '\n' + mediaUrl + "\n" + "==> \uD83D\uDEAB $url"
				)
			} else if (socialResult.toHttpUrlOrNull() != null) {
				var videoInfo = VideoStreamResolver.createVideoResult(
					context,
					socialResult,
					videoInfo.element,
					parser,
					false
				)
				if (videoInfo.url.isNotEmpty()) {
					videoInfo.url = VideoStreamResolver.convertUrl(videoInfo.url, parser)
					// With useIdTit set and a non-empty id on the held video, that id becomes the
					// title; otherwise dots turn into spaces, so "my.clip" becomes "my clip".
					if (selector.useIdTit && !this.videoInfo.element?.id.isNullOrEmpty()) {
						videoInfo.title = this.videoInfo.element?.id
					} else {
						videoInfo.title = videoInfo.title?.replace(".", " ")
					}
					resultList.add(videoInfo)
				}
			} else {
				// TypeToken supplies the generic List<WebViewResult> type for deserialization; a
				// null list adds nothing.
				val socialResultType = TypeToken.getParameterized(
					MutableList::class.java,
					WebViewResult::class.java
				).type
				val webViewResultList = scrapperFactory.dataUtils
					.deserialize<MutableList<WebViewResult>>(
						socialResult, socialResultType
					)
				
				webViewResultList?.forEach { result ->
					var videoStream: WebViewResult
					try {
						
						// parentTitle keeps the title as it was before its dots are replaced.
						result.parentTitle = result.title
						result.title = result.title?.replace(".", " ")
						
						if (result.isVideo) {
							if (result.url.toHttpUrlOrNull() != null) {
								// The first video that has a title becomes the held video, and
								// later items can rename or replace it.
								if (this.videoInfo.element == null && !result.title.isNullOrEmpty()) {
									this.videoInfo.element = result
								}
								// A blob item is never added itself; it only passes its title to
								// the held video, which is added only if its own url is also a
								// blob.
								if (result.url.startsWith("blob:")) {
									// A blob URL only passes its title on to the current video
									if (!result.title.isNullOrEmpty()) {
										this.videoInfo.element?.let {
											it.title = result.title
											if (it.url?.startsWith("blob:") == true) {
												resultList.add(it)
											}
										}
									}
								} else {
									videoStream = result
									// A live stream or master playlist with no children is
									// resolved again through createVideoResult with the flag set
									// to true.
									if (videoStream.isLiveStream || videoStream.isMasterPlaylist) {
										if (videoStream.children.isNullOrEmpty()) {
											// No children has been found
											videoStream = VideoStreamResolver.createVideoResult(
												scrapperFactory.context,
												videoStream.url,
												videoStream,
												parser,
												true
											)
										}
									}
									if (videoStream.url.isNotEmpty()) {
										videoStream.url = VideoStreamResolver.convertUrl(videoStream.url, parser)
										// A held video with no title gives way to this stream.
										if (this.videoInfo.element?.title.isNullOrEmpty()) {
											this.videoInfo.element = videoStream
										}
										resultList.add(videoStream)
									}
								}
							}
						} else if (result.url.toHttpUrlOrNull() != null || result.thumb?.toHttpUrlOrNull() != null) {
							resultList.add(result)
						}
					} catch (t: Throwable) {
						Timber.e(t)
					}
				}
			}
			// Once set, the flag stays true for all later callbacks of the same scrape.
			if (resultList.isNotEmpty()) {
				foundResources.set(true)
			}
			resultList.forEach {
				resultEmitter(it, null, false)
			}
			// Items are emitted before the error, and an error closes the stream even when done is
			// false.
			exception?.let {
				resultEmitter(null, it, true)
			} ?: run {
				if (done) {
					// If no callback found anything by the last one, the stream closes with
					// MediaFileNotFoundException; if the emitter throws, it is called once more
					// with that throwable.
					if (!foundResources.get()) {
						try {
							resultEmitter(
								null,
								MediaFileNotFoundException("Could not find media file"),
								true
							)
						} catch (e: Throwable) {
							resultEmitter(null, e, true)
						}
					} else {
						resultEmitter(null, null, true)
					}
				}
			}
		}
	}
}
