/*
 * Serves, once for the class, an app_configs whose promotion carries an id, texts, a link and two
 * banner images, then starts MainActivity through StartUp and checks the promotion dialog that
 * opens. The first test reads the dialog by its title, counts its banner pages, checks the id
 * saved in the default preferences, taps the call to action and relaunches the activity. The
 * second leaves the dialog with back and then shows a promotion with another id directly. The
 * config has to be served before StartUp.launch and is cleared after the class.
 */
package com.code.app.config

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import com.code.app.MainApplication
import com.code.app.easybanner.view.BannerViewPager
import com.code.app.view.main.MainActivity
import com.code.domain.app.model.Promotion
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartUp

/** A promotion in the config opens PromotionManager's dialog with its banner pages, once per promotion. */
@RunWith(RobolectricTestRunner::class)
class PromotionStartTest {

    @Test
    fun aPromotionShowsOnceWithItsBanners() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        StartUp.launch(app, MainActivity::class.java)

        // Dialogs are matched by their text, so the title picks out the promotion dialog among any
        // others showing.
        val dialogs = StartUp.showingDialogs("Summer pack")
        assertEquals(1, dialogs.size)
        val root = dialogs[0].window!!.decorView
        val texts = StartUp.textsOf(root)
        assertTrue(texts.toString(), texts.containsAll(listOf("Summer pack", "Two new filters are out.", "Open", "No thanks")))
        // The pager is searched depth first through the dialog's views; its page count must equal
        // the two banner urls served, even though those urls point to no file.
        val pager = findPager(root)
        assertNotNull(pager)
        assertEquals(2, pager!!.adapter!!.count)
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // The shown promotion's id is saved under LAST_PROMOTION_PREF_KEY, and the relaunch below
        // depends on that saved id to keep it from opening again.
        assertEquals("summer-1", preferences.getString(MainActivity.LAST_PROMOTION_PREF_KEY, null))

        // The call to action opens the promoted link and counts as an interaction.
        assertTrue(StartUp.tap(root, "Open"))
        StartUp.settle()
        // The link is read from the application's shadow, not the activity's, so the open has to
        // go through the application.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://promo.example.org/summer"), opened.data)
        assertTrue(preferences.getBoolean("LAST_PROMOTION_INTERACT_PREF_KEY", false))
        // Tapping Open also closes the dialog.
        assertTrue(StartUp.showingDialogs("Summer pack").isEmpty())

        // The same promotion is not shown again.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A second MainActivity, on the same config and preferences, finds "summer-1" already
        // saved.
        StartUp.settle()
        assertTrue(StartUp.showingDialogs("Summer pack").isEmpty())
    }

    @Test
    fun aPromotionLeftWithBackDoesNotKeepTheNextOneFromShowing() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val activity = StartUp.launch(app, MainActivity::class.java)
        // single() fails unless exactly one Summer pack dialog is showing when back is pressed.
        StartUp.showingDialogs("Summer pack").single().onBackPressed()
        StartUp.settle()
        assertTrue(StartUp.showingDialogs("Summer pack").isEmpty())

        // A promotion with a different id, passed straight to showPromotion, must still open after
        // the first was dismissed with back.
        activity.showPromotion(Promotion().apply { id = "autumn-1"; title = "Autumn pack"; cta = "Open" })
        StartUp.settle()
        assertEquals(1, StartUp.showingDialogs("Autumn pack").size)
    }

    private fun findPager(view: View): BannerViewPager? {
        if (view is BannerViewPager) return view
        // Returns the first pager found in child order; null when the tree has none.
        if (view is ViewGroup) for (i in 0 until view.childCount) findPager(view.getChildAt(i))?.let { return it }
        return null
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun serveConfig() {
            val promotion = JSONObject()
                .put("id", "summer-1")
                .put("title", "Summer pack")
                .put("message", "Two new filters are out.")
                .put("cta", "Open")
                .put("btnNeg", "No thanks")
                .put("link", "https://promo.example.org/summer")
                .put("banners", JSONArray().put("file:///nonexistent/banner-1.png").put("file:///nonexistent/banner-2.png"))
                .put("bannerLinks", JSONArray().put("https://promo.example.org/1").put("https://promo.example.org/2"))
            val appConfig = JSONObject()
                .put("versionName", "23.6.24")
                .put("versionCode", 2306240)
                .put("promotion", promotion)
            ConfigSource.serveAppConfig(appConfig)
        }

        @JvmStatic
        @AfterClass
        fun forget() {
            ConfigSource.clear()
        }
    }
}
