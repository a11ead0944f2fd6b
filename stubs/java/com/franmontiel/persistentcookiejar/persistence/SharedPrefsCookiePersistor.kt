// Stand-in for PersistentCookieJar's persistence (com.franmontiel.persistentcookiejar.persistence),
// which is not served here: keeps cookies in the SharedPreferences file "CookiePersistence", each
// as its Set-Cookie text under a key made of scheme, domain, path and name.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

interface CookiePersistor {
    fun loadAll(): List<Cookie>
    fun saveAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
    fun clear()
}

class SharedPrefsCookiePersistor(private val preferences: SharedPreferences) : CookiePersistor {

    constructor(context: Context) : this(context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE))

    private fun key(cookie: Cookie) =
        "${if (cookie.secure) "https" else "http"}://${cookie.domain}${cookie.path}|${cookie.name}"

    override fun loadAll(): List<Cookie> {
        val cookies = ArrayList<Cookie>()
        for ((key, value) in preferences.all) {
            val text = value as? String ?: continue
            val url = key.substringBefore('|').toHttpUrlOrNull() ?: continue
            Cookie.parse(url, text)?.let { cookies.add(it) }
        }
        return cookies
    }

    override fun saveAll(cookies: Collection<Cookie>) {
        val editor = preferences.edit()
        // Stores the cookie's Set-Cookie text, where PersistentCookieJar stores a Base64-encoded
        // serialized cookie; loadAll parses this text back against the URL part of the key.
        for (cookie in cookies) editor.putString(key(cookie), cookie.toString())
        editor.apply()
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val editor = preferences.edit()
        for (cookie in cookies) editor.remove(key(cookie))
        editor.apply()
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }
}
