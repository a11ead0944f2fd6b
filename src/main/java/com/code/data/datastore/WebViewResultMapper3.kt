/*
 * RxJava function that takes a ContentSelector and ContentParser pair and returns a stream of
 * MediaFile items. It builds a ShortUrlResolver for the page URL, turns it into a stream with
 * ClassTypes.toObservable and subscribes it on the repository's scheduler. It then flat-maps the
 * output through MediaLookupMapper, which uses the same selector, parser and page URL.
 */
package com.code.data.datastore

import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable

class WebViewResultMapper3(val repository: PinterestService, val pageUrl: String) :
    io.reactivex.rxjava3.functions.Function<Pair<ContentSelector, ContentParser>, Flowable<MediaFile>> {

    override fun apply(o: Pair<ContentSelector, ContentParser>): Flowable<MediaFile> {
        val pair = o
        val content = pair.first
        val parser = pair.second
        val lookup = ClassTypes.toObservable(
            ShortUrlResolver(
                pinterestService = repository, mediaUrl = pageUrl, selector = content
            )
        ).subscribeOn(repository.scheduler).flatMap(
            MediaLookupMapper(
                store = repository, parser = parser, selector = content, pageUrl = pageUrl
            )
        )
        return lookup
    }

}
