/*
 * Declares the per-URL lifecycle that ServiceManager implements and bundles the WebView sign-in
 * cookie helpers used alongside it. CookieUtils reads cookies from the shared CookieManager.
 * saveSignInCookies copies matching cookies into SharedPreferences under each domain's host,
 * clearCookies deletes those entries and wipes the cookie store, and hasSignInCookie checks
 * whether a sign-in cookie is present. The domain lists come from callers or from the login info
 * of the current AppConfig's content selectors.
 */
package login

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.net.Uri
import android.webkit.CookieManager
import timber.log.Timber
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.RequireLoginInfo
import com.code.domain.logic.utils.Destroyable

interface SocialInteractor : Destroyable {

    fun isIncludedService(url: String): Boolean
    fun startInteractor(url: String, callback: ResultCallback)
    fun stopInteractor(url: String)
    fun needsSignIn(url: String): Boolean
    fun onPageFinished(url: String)

    object CookieUtils {

        @SuppressLint("ApplySharedPref")
        fun saveSignInCookies(
            preferences: SharedPreferences,
            cookieDomains: List<String>,
            signInCookiePat: String
        ) {
            // Each domain is read with getCookie, which returns the cookie header for that URL.
            val cookieManager = CookieManager.getInstance()
            val cookiePattern = signInCookiePat.toRegex()
            val editor = preferences.edit()
            for (domain in cookieDomains) {
                val cookie = cookieManager.getCookie(domain)
                if (cookie == null || cookie.isEmpty()) continue
                // containsMatchIn accepts the pattern anywhere in the header string, so no full
                // match is needed. A match stores the whole header, keyed by the host parsed from
                // the domain URL.
                if (cookiePattern.containsMatchIn(cookie))
                    editor.putString(Uri.parse(domain).host, cookie)
            }
            // commit writes synchronously, which the ApplySharedPref suppression allows.
            editor.commit()
        }

        @SuppressLint("ApplySharedPref")
        fun clearCookies(preferences: SharedPreferences) {

            val currentConfig: AppConfig = AppConfigRepository.currentConfig
            val cookieDomains = ArrayList<String>()

            // Gathers the sign-in cookie domains of six selectors from the current config; a null
            // selector or a missing domain list adds nothing.
            for (selector in listOf<ContentSelector?>(
                currentConfig.pis,
                currentConfig.ins,
                currentConfig.fbs,
                currentConfig.tiks,
                currentConfig.tws,
                currentConfig.twchs
            )) {
                if (selector != null) {
                    val loginInfo: RequireLoginInfo? = selector.rlgnInfo
                    val cookies = loginInfo?.rqLgnCDs
                    if (cookies != null) {
                        cookieDomains.addAll(cookies)
                    }
                }
            }

            val cookieManager = CookieManager.getInstance()
            val editor = preferences.edit()
            for (domain in cookieDomains) {
                // Removes only the preference keys that saveSignInCookies would have written, so a
                // domain is matched by its host.
                editor.remove(Uri.parse(domain).host)
            }
            editor.commit()
            // Clears every cookie in the WebView store, not only those for the collected domains.
            // The null callback means completion is not observed.
            cookieManager.removeAllCookies(null)
        }

        // Returns true on the first domain whose cookie contains the pattern. Any throwable, such
        // as a malformed regex, is logged and the method returns false.
        fun hasSignInCookie(
            signInCookiePat: String,
            cookieDomains: ArrayList<String>
        ): Boolean {
            try {
                val cookieManager = CookieManager.getInstance()
                val cookiePattern = signInCookiePat.toRegex()
                for (domain in cookieDomains) {
                    val cookie = cookieManager.getCookie(domain)
                    if (cookie == null || cookie.isEmpty()) continue
                    if (cookiePattern.containsMatchIn(cookie))
                        return true
                }
            } catch (igore: Throwable) {
                Timber.e(igore)
            }
            return false
        }
    }

}
