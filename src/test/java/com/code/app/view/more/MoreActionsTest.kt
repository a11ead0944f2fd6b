/*
 * Checks the More tab's toolbar and row actions in a fully started MainActivity, with an app
 * config served once before the class and cleared after it. Each test first calls startOnMoreTab,
 * which prepares the host, waits for the config fetch, launches MainActivity from a launcher
 * intent, selects the More tab and runs the main looper. It stores the ActivityController in
 * controller, and the chooser helper and the theme test read it afterwards. rowView finds a row by
 * its title resource and scrolls it into view so that the row has a bound holder to click.
 */
package com.code.app.view.more

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.code.app.config.ConfigSource
import com.code.app.view.main.MainActivity
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.App
import com.code.domain.app.model.AppConfig
import com.google.android.material.tabs.TabLayout
import instadownload.advanceddownloader.com.R
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.json.JSONArray
import org.json.JSONObject
import start.AppHost
import start.StartUp
import java.time.Duration

/**
 * The More tab's actions in the running app: the toolbar's theme switch and share,
 * the "Contact us" e-mail and the more-apps cards of the config on the server.
 */
@RunWith(RobolectricTestRunner::class)
class MoreActionsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reassigned by every startOnMoreTab call; controller.get() follows recreation, so after a
     * theme switch it returns the new activity, not the first one.
     */
    private lateinit var controller: ActivityController<MainActivity>

    companion object {
        private const val STORE_URL = "https://play.example/store/apps/details?id=photo.keeper"

        @JvmStatic
        @BeforeClass
        fun serveConfig() {
            // The versionCode is what the e-mail body must quote, and the single entry in apps is
            // the one card the more-apps test expects.
            val appConfig = JSONObject()
                .put("versionName", "23.6.24")
                .put("versionCode", 2306240)
                .put("appListTitle", "Our apps")
                .put("apps", JSONArray().put(JSONObject().put("name", "Photo Keeper").put("storeUrl", STORE_URL)))
            ConfigSource.serveAppConfig(appConfig)
        }

        @JvmStatic
        @AfterClass
        fun forget() {
            ConfigSource.clear()
        }
    }

    /**
     * Runs main-looper tasks posted up to the given time ahead, one second by default.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun startOnMoreTab(): MoreTabFragment {
        AppHost.prepare(app)
        // The config must be in before the activity is built, so the More tab's rows come from the
        // served config.
        StartUp.awaitConfigFetch()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        controller.get().findViewById<TabLayout>(R.id.tabLayout).getTabAt(MainActivity.TAB_MORE)!!.select()
        StartUp.settle()
        // Three seconds of looper time let the tab's fragment attach and its list fill before the
        // fragment is fetched.
        idle(3)
        return controller.get().moreTabFragment()!!
    }

    private fun rowView(more: MoreTabFragment, titleRes: Int): android.view.View {
        // first throws if no row carries that title, which fails the test at this line.
        val position = (0 until more.adapter.itemCount).first { more.adapter.getItem(it)?.titleRes == titleRes }
        // RecyclerView binds only positions on screen, so without the scroll and idle the holder
        // lookup below could return null.
        more.binding.listView.scrollToPosition(position)
        idle()
        return more.binding.listView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun startedChooserTarget(): Intent {
        // nextStartedActivity consumes the recorded start, so the share and e-mail checks each
        // read their own intent.
        val chooser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The String-only getParcelableExtra is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun theThemeActionSwitchesToNightAndRecreates() {
        val more = startOnMoreTab()
        val activity = controller.get()
        val key = app.getString(R.string.pref_key_theme_night_mode)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false))

        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(more.binding.toolbar.menu.performIdentifierAction(R.id.action_theme, 0))
        idle()

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, activity.delegate.localNightMode)
        // The activity was recreated in the night theme.
        assertNotSame(activity, controller.get())
    }

    @Test
    fun shareSendsTheStoreLinkAndContactUsWritesToTheAppAddress() {
        val more = startOnMoreTab()

        more.binding.toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        val share = startedChooserTarget()
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text must end with the store link of this package, carrying the referrer
        // parameters URL-encoded.
        assertTrue(
            share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(
                "https://play.google.com/store/apps/details?id=instadownload.advanceddownloader.com&referrer=utm_source%3Dusers_social%26utm_medium%3Dshare"
            )
        )

        rowView(more, R.string.row_email).performClick()
        idle()
        val email = startedChooserTarget()
        assertEquals("message/rfc822", email.type)
        assertEquals(listOf(app.getString(R.string.app_email)), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // 2306240 is the versionCode from the served config, so this shows that the e-mail body is
        // built from the fetched config.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App Version Code: 2306240"))
    }

    @Test
    fun theMoreAppsRowListsTheConfigAppsAndOpensTheirStorePage() {
        val more = startOnMoreTab()

        val row = rowView(more, R.string.row_apps)
        val cards = row.findViewById<RecyclerView>(R.id.listView)
        // One card, matching the single app in the served config.
        assertEquals(1, cards.adapter!!.itemCount)
        val card = cards.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Photo Keeper", card.findViewById<TextView>(R.id.tvAppName).text.toString())
        card.performClick()
        val opened = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(STORE_URL, opened.dataString)

        // A config whose apps are all excluded in the user's country (Robolectric's device is in the
        // US: no SIM or network country, the locale's) leaves no apps row.
        AppConfigRepository.currentConfig = AppConfig().apply {
            apps = arrayListOf(App().apply { setName("Elsewhere"); storeUrl = "https://play.example/x"; excludes = listOf("us") })
        }
        // refreshMenuItems rebuilds the rows from AppConfigRepository.currentConfig, which was
        // just replaced. Neither the title row nor the cards row may remain.
        more.refreshMenuItems()
        idle()
        val rows = (0 until more.adapter.itemCount).map { more.adapter.getItem(it)!!.titleRes }
        assertFalse(rows.contains(R.string.row_more_apps))
        assertFalse(rows.contains(R.string.row_apps))
    }
}
