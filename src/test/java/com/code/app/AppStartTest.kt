package com.code.app

import android.content.Intent
import android.os.Looper
import android.view.View
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.MainActivity
import com.code.app.view.more.MoreTabFragment
import com.google.android.material.tabs.TabLayout
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppHost
import start.StartUp
import java.time.Duration

/**
 * The app starts the way the launcher starts it: the manifest's MainApplication builds and injects
 * the graph, and MainActivity shows its two tabs, the download list and the More page.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsOnTheDownloadListWithTheMoreTabBeside() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val application = app as MainApplication
        // onCreate injected the application from the root component
        assertNotNull(application.component)
        assertNotNull(application.rewardManager)
        assertNotNull(application.lazyPreferences)

        AppHost.prepare(app)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(2, tabs.tabCount)
        assertEquals("Downloads", tabs.getTabAt(0)!!.text.toString())
        assertEquals("More", tabs.getTabAt(1)!!.text.toString())
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.downloadList) is DownloadListFragment)
        assertTrue(fragments.findFragmentById(R.id.moreMenus) is MoreTabFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.downloadList).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.moreMenus).visibility)

        // The More tab swaps the pages.
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.downloadList).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.moreMenus).visibility)

        // Back from the More tab returns to the download list instead of leaving.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, tabs.selectedTabPosition)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.downloadList).visibility)

        // Back on the list asks first: a second later the exit sheet still shows its button, and Exit leaves.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(StartUp.tap(StartUp.showingDialogs().last().window?.decorView, "Exit"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSharedTextGivesItsFirstLink() {
        assertEquals(
            "https://www.instagram.com/p/Cabc123/",
            MainActivity.findLink("Look at this post https://www.instagram.com/p/Cabc123/ shared from Instagram")
        )
        assertNull(MainActivity.findLink("no link in here"))
        assertNull(MainActivity.findLink(null))
    }
}
