package com.code.data.datastore

import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector

class WebViewResultMapper3<T, R>(val repository: PinterestDataStore, val pageUrl: String) :
    mf.d_2<Any, Any> {

    override fun apply(o: Any): Any {
        // Unchecked cast; input that is not a uf.g_2 throws ClassCastException.
        val pair = o as uf.g_2<ContentSelector?, ContentParser?>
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
