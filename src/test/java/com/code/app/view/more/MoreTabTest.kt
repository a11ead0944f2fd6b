package com.code.app.view.more

import android.os.Looper
import androidx.appcompat.widget.Toolbar
import com.code.app.config.ConfigSource
import com.code.app.view.main.MainActivity
import com.google.android.material.tabs.TabLayout
import instadownload.advanceddownloader.com.R
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import start.StartUp
import java.time.Duration

/**
 * The More tab lists its rows (built from the config on the server and the ad
 * settings), its link rows open what they name, and the privacy row opens the privacy page on the
 * config's URL.
 */
@RunWith(RobolectricTestRunner::class)
class MoreTabTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun serveConfig() {
            val appConfig = JSONObject()
                .put("versionName", "23.6.24")
                .put("versionCode", 2306240)
                .put("privacy", "http://127.0.0.1:8080/privacy.html")
                .put("site", "https://www.appvendor.example/")
                .put("facebookUrl", "fb://page/1234")
                .put("twitterUrl", "https://twitter.example/appvendor")
            ConfigSource.serveAppConfig(appConfig)
        }

        @JvmStatic
        @AfterClass
        fun forget() {
            ConfigSource.clear()
        }
    }

    @Test
    fun listsItsRowsAndOpensThePrivacyPage() {
        val app = RuntimeEnvironment.getApplication()
        val activity = StartUp.launch(app, MainActivity::class.java)

        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(MainActivity.TAB_MORE)!!.select()
        // The rows are rebuilt shortly after the page is set up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val more = activity.moreTabFragment()!!
        val rows = StartUp.textsOf(more.binding.listView)
        assertTrue(rows.toString(), rows.any { it.startsWith("Version") })
        assertTrue(rows.toString(), rows.contains("Restore purchases"))
        assertTrue(rows.toString(), rows.contains("Contact us"))
        assertTrue(rows.toString(), rows.contains("Privacy policy"))
        // The theme and share actions sit in the toolbar.
        val toolbar: Toolbar = more.binding.toolbar
        assertTrue(toolbar.menu.findItem(R.id.action_theme) != null)
        assertTrue(toolbar.menu.findItem(R.id.action_share) != null)

        fun tap(titleRes: Int) {
            val position = (0 until more.adapter.itemCount).first { more.adapter.getItem(it)?.titleRes == titleRes }
            more.binding.listView.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            more.binding.listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        // The link rows open the store, the site, the Facebook page (on the web when no app takes
        // fb://) and Twitter.
        val started = shadowOf(activity)
        tap(R.string.row_rate)
        assertEquals("market://details?id=instadownload.advanceddownloader.com", started.nextStartedActivity.dataString)
        tap(R.string.row_site)
        assertEquals("https://www.appvendor.example/", started.nextStartedActivity.dataString)
        tap(R.string.row_facebook_page)
        assertEquals("https://www.facebook.com/pg/1234", started.nextStartedActivity.dataString)
        tap(R.string.row_twitter_address)
        assertEquals("https://twitter.example/appvendor", started.nextStartedActivity.dataString)

        // Tapping the privacy row opens the privacy page over the tabs, on the config's URL.
        tap(R.string.title_privacy)
        val page = activity.supportFragmentManager.findFragmentById(R.id.mainContentOver)
        assertTrue(page is PrivacyFragment)
        assertEquals("Privacy policy", (page as PrivacyFragment).binding.toolbar.title.toString())
        assertEquals("http://127.0.0.1:8080/privacy.html", shadowOf(page.binding.webView).lastLoadedUrl)
    }
}
