package com.code.data.datastore

import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector

class WebViewResultMapper3<T, R>(val repository: PinterestService, val pageUrl: String) :
    io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(o: Any): Any {
        // Unchecked cast; input that is not a Pair throws ClassCastException.
        val pair = o as Pair<ContentSelector?, ContentParser?>
        val content = pair.a()
        val parser = pair.b()
        // The selector and parser from the pair both feed lookups for the same pageUrl: first
        // ShortUrlResolver, then MediaLookupMapper.
        val lookup = ClassTypes.toObservable(
            ShortUrlResolver(
                repository = repository, url = pageUrl, contentSelector = content
            )
        ).m(repository.scheduler).h(
            MediaLookupMapper<Any>(
                repository = repository, contentParser = parser, contentSelector = content, url = pageUrl
            )
        )
        return lookup
    }

}
