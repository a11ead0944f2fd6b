/*
 * Creates a WebViewScrapper for the parser's watched resources and stores it in scrapperHolder
 * before scraping mediaUrl with the service's context and HTTP client, then returns whatever scrap
 * returns.
 */
package com.code.data.datastore

import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import kotlin.jvm.internal.Ref

class WebViewScrapInvoker(
	private val contentParser: ContentParser,
	private val scrapperHolder: Ref.ObjectRef<WebViewScrapper?>,
	private val pinterestService: PinterestService,
	private val mediaUrl: String
) : () -> Any? {
	
	override fun invoke(): Any? {
		val scrapper = WebViewScrapper(contentParser.watchResources)
		// The holder is set before scrap runs, so it points to this scraper for the whole scrape.
		scrapperHolder.element = scrapper
		return scrapper.run {
			scrap(
				pinterestService.context,
				pinterestService.okHttpClient,
				mediaUrl,
				contentParser,
				false
			)
		}
	}
}
