/*
 * Expands a short link in mediaUrl into its redirect target through the service, or returns
 * mediaUrl unchanged when the short-link pattern does not match.
 */
package com.code.data.datastore

import com.code.domain.app.model.ContentSelector
import failures.NetworkException

class ShortUrlResolver(
	private val pinterestService: PinterestService,
	private val mediaUrl: String,
	private val selector: ContentSelector,
) : () -> String {
	
	override fun invoke(): String {
		val regex = selector.pat?.patShortUrl ?: ".*(pin.it).*"
		// The pattern must capture group 1, as ".*(pin.it).*" does; a pattern with no group never
		// triggers resolving.
		return if (Regex(regex).find(mediaUrl)?.groups?.get(1) != null) {
			try {
				pinterestService.getRedirectUrl(mediaUrl, selector, 0)
			} catch (t: Throwable) {
				// A failure whose message contains "Unable to resolve host" is rethrown as
				// NetworkException, keeping the original as its cause; anything else is rethrown
				// as it is.
				t.message?.let {
					if (it.contains("Unable to resolve host")) {
						throw NetworkException(it).apply { initCause(t) }
					}
				}
				throw t
			}
		} else {
			mediaUrl
		}
	}
}
