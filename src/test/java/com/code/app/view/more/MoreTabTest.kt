package com.code.app.view.more

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.code.app.view.main.MainActivity
import com.google.android.material.tabs.TabLayout
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppHost
import java.time.Duration

/**
 * The More tab lists its rows (built from the config and the ad settings) and opens the privacy
 * page from its row.
 */
@RunWith(RobolectricTestRunner::class)
class MoreTabTest {

    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    @Test
    fun listsItsRowsAndOpensThePrivacyPage() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.prepare(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(MainActivity.TAB_MORE)!!.select()
        // The rows are rebuilt shortly after the page is set up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val more = activity.moreTabFragment()!!
        val rows = ArrayList<String>()
        texts(more.binding.listView, rows)
        assertTrue(rows.toString(), rows.any { it.startsWith("Version") })
        assertTrue(rows.toString(), rows.contains("Restore purchases"))
        assertTrue(rows.toString(), rows.contains("Contact us"))
        assertTrue(rows.toString(), rows.contains("Privacy policy"))
        // The theme and share actions sit in the toolbar.
        val toolbar: Toolbar = more.binding.toolbar
        assertTrue(toolbar.menu.findItem(R.id.action_theme) != null)
        assertTrue(toolbar.menu.findItem(R.id.action_share) != null)

        // Tapping the privacy row opens the privacy page over the tabs.
        val privacyRow = (0 until more.adapter.itemCount).first { more.adapter.getItem(it)?.titleRes == R.string.title_privacy }
        val rowView = more.binding.listView.findViewHolderForAdapterPosition(privacyRow)!!.itemView
        rowView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val page = activity.supportFragmentManager.findFragmentById(R.id.mainContentOver)
        assertTrue(page is PrivacyFragment)
        assertEquals("Privacy policy", (page as PrivacyFragment).binding.toolbar.title.toString())
    }
}
