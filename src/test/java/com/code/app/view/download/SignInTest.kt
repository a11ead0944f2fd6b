package com.code.app.view.download

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.webkit.CookieManager
import androidx.preference.PreferenceManager
import com.code.app.view.main.MainActivity
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.RequireLoginInfo
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sites.SiteServer
import start.AppHost

/**
 * The input dialog's sign-in button opens the site's sign-in page; once the site's sign-in
 * cookie appears the page closes, the cookie is kept per host and goes with the app's requests to
 * that site, and signing out drops it.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private fun idle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    @Test
    fun signInCookieGoesWithTheSiteRequestsUntilSignOut() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.prepare(app)
        val started = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = started.get()
        // The site's sign-in rule as the config gives it (the stand-in server plays the site).
        AppConfigRepository.currentConfig = AppConfig().apply {
            twchs = ContentSelector().apply {
                rlgnInfo = RequireLoginInfo().apply { rqLgnCDs = arrayListOf(sites.url); rqLgnCSgdIPat = "auth-token=" }
            }
        }
        started.newIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.twitch.tv/somechannel")))
        idle()
        val controller = activity.downloadListFragment()!!.inputController!!
        assertEquals(app.getString(instadownload.advanceddownloader.com.R.string.btn_sign_in), controller.binding!!.btnSignIn.text)

        controller.binding!!.btnSignIn.performClick()
        idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<WebSignInFragment>().single()
        val web = shadowOf(page.binding.webView)
        assertEquals(sites.url, web.lastLoadedUrl)
        // The user signs in on the page: the site sets its cookie and the next page shows.
        CookieManager.getInstance().setCookie(sites.url, "auth-token=abc")
        web.webViewClient.onPageCommitVisible(page.binding.webView, sites.url + "home")
        sites.requests.clear()
        idle()

        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("auth-token=abc", prefs.getString("127.0.0.1", null))
        assertTrue(activity.supportFragmentManager.fragments.none { it is WebSignInFragment })
        // The dialog opened again on the link and fetched it signed in.
        assertEquals(app.getString(instadownload.advanceddownloader.com.R.string.btn_sign_out), controller.binding!!.btnSignIn.text)
        assertTrue(sites.requests.toString(), sites.requests.any { it.endsWith(" cookie=auth-token=abc") })

        controller.binding!!.btnSignIn.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(prefs.getString("127.0.0.1", null))
        assertEquals(app.getString(instadownload.advanceddownloader.com.R.string.btn_sign_in), controller.binding!!.btnSignIn.text)
    }

    companion object {
        lateinit var sites: SiteServer

        @JvmStatic
        @BeforeClass
        fun start() {
            sites = SiteServer.fromTestData().pointAppAt()
        }

        @JvmStatic
        @AfterClass
        fun stop() = sites.close()
    }
}
