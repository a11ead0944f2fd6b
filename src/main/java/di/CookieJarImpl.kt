/*
 * OkHttp cookie jar that discards cookies from responses. For each request, it rebuilds cookies
 * from a semicolon-separated string stored in SharedPreferences under the request's host.
 */
package di

import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookieJarImpl(val preferences: SharedPreferences) : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Not going to do anything
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookieString = preferences.getString(url.host, "")
        val list = if (!cookieString.isNullOrEmpty()) {
            // A missing or empty entry yields an empty list. For "a=1; b=2" the pieces become
            // "a=1;" and "b=2;", each parsed against the url; pieces that Cookie.parse rejects are
            // dropped.
            cookieString.split(";")
                .fold(
                    mutableListOf<Cookie>(),
                    { list, cookieString -> list.apply { Cookie.parse(url, "${cookieString.trim()};")?.let { add(it) } } }
                )
        } else {
            mutableListOf<Cookie>()
        }
        return list


    }

}
