package com.code.data.datastore

import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector

class WebViewResultMapper3<T, R>(val repository: PinterestService, val pageUrl: String) :
    io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(o: Any): Any {
        // Unchecked cast; input that is not a Pair throws ClassCastException.
        val pair = o as Pair<ContentSelector, ContentParser>
        val content = pair.first
        val parser = pair.second
        // The selector and parser from the pair both feed lookups for the same pageUrl: first
        // ShortUrlResolver, then MediaLookupMapper.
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
