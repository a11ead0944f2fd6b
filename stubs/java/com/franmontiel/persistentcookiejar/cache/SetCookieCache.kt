// Stand-in for PersistentCookieJar's cache (com.franmontiel.persistentcookiejar.cache), which is
// not served here: the in-memory cookies, one per name, domain, path and secure flag (a newer one
// replaces an older one).
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

interface CookieCache : MutableIterable<Cookie> {
    fun addAll(cookies: Collection<Cookie>)
    fun clear()
}

class SetCookieCache : CookieCache {

    private val cookies = LinkedHashMap<String, Cookie>()

    private fun key(cookie: Cookie) =
        "${if (cookie.secure) "https" else "http"}://${cookie.domain}${cookie.path}|${cookie.name}"

    override fun addAll(cookies: Collection<Cookie>) {
        for (cookie in cookies) this.cookies[key(cookie)] = cookie
    }

    override fun clear() = cookies.clear()

    override fun iterator(): MutableIterator<Cookie> = cookies.values.iterator()
}
