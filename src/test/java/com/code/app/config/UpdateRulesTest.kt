package com.code.app.config

import android.app.Dialog
import com.code.app.MainApplication
import com.code.app.view.main.ConfigFetchCallback
import com.code.app.view.main.ConfigLoadedHandler
import com.code.app.view.main.MainActivity
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.Promotion
import instadownload.advanceddownloader.com.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartUp

/**
 * What MainActivity does with a loaded config: the forced update (forceUpdate and a version above
 * this one, 2306240), the optional update sheet (a newer versionCode) and the promotion.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateRulesTest {

    private lateinit var app: MainApplication

    private fun freshActivity(): MainActivity {
        StartUp.showingDialogs().forEach { it.dismiss() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StartUp.settle()
        StartUp.showingDialogs().forEach { it.dismiss() }
        StartUp.settle()
        return activity
    }

    private fun fetched(config: AppConfig): List<Dialog> {
        val activity = freshActivity()
        AppConfigRepository.currentConfig = config
        ConfigFetchCallback(activity).invoke(config, null)
        StartUp.settle()
        return StartUp.showingDialogs()
    }

    private fun config(versionCode: Int, forceUpdate: Boolean, forceUpdateVersion: Int) = AppConfig().apply {
        this.versionCode = versionCode
        this.forceUpdate = forceUpdate
        this.forceUpdateVersion = forceUpdateVersion
    }

    @Test
    fun anUpdateIsForcedOnlyWhenAskedAndAboveThisVersion() {
        app = RuntimeEnvironment.getApplication() as MainApplication
        StartUp.launch(app, MainActivity::class.java)
        val forced = app.getString(R.string.message_app_force_update)

        // Asked, but not above this version: nothing.
        assertTrue(fetched(config(2306240, true, 2306240)).isEmpty())
        // Above, but not asked: the optional sheet, not the blocking notice.
        val optional = fetched(config(2306300, false, 2306300))
        assertEquals(1, optional.size)
        assertTrue(!StartUp.textsOf(optional[0]).contains(forced))
        // Asked and above: the blocking notice.
        val blocking = fetched(config(2306300, true, 2306300))
        assertEquals(1, blocking.size)
        assertTrue(StartUp.textsOf(blocking[0]).contains(forced))

        // The stored config's handler shows it too, and only once however often it is told.
        val activity = freshActivity()
        val again = config(2306300, true, 2306300)
        ConfigLoadedHandler(activity).invoke(again, null)
        ConfigFetchCallback(activity).invoke(again, null)
        StartUp.settle()
        assertEquals(1, StartUp.showingDialogs().size)
    }

    @Test
    fun theOptionalUpdateOffersTheStoreACopyAndLater() {
        app = RuntimeEnvironment.getApplication() as MainApplication
        StartUp.launch(app, MainActivity::class.java)

        val sheet = fetched(config(2306300, false, 0))
        assertEquals(1, sheet.size)
        assertEquals(
            listOf(
                app.getString(R.string.message_app_update_options_live),
                app.getString(R.string.btn_to_app_store),
                app.getString(R.string.btn_copy_download_url),
                app.getString(R.string.btn_later)
            ),
            StartUp.textsOf(sheet[0])
        )
        // Later closes the sheet and leaves the app open.
        assertTrue(StartUp.tap(sheet[0].window?.decorView, app.getString(R.string.btn_later)))
        StartUp.settle()
        assertTrue(StartUp.showingDialogs().isEmpty())

        // With an update link (and a store link), the APK download comes first.
        val direct = fetched(config(2306300, false, 0).apply {
            updateUrl = "https://updates.example.org/app.apk"
            appStoreUrl = "https://store.example.org/app"
        })
        assertEquals(
            listOf(
                app.getString(R.string.message_app_update_options),
                app.getString(R.string.btn_direct_download),
                app.getString(R.string.btn_copy_download_url),
                app.getString(R.string.btn_to_app_store),
                app.getString(R.string.btn_later)
            ),
            StartUp.textsOf(direct.single())
        )
        // The APK download asks once more, in a sheet of its own; Later closes it.
        assertTrue(StartUp.tap(direct.single().window?.decorView, app.getString(R.string.btn_direct_download)))
        StartUp.settle()
        val confirm = StartUp.showingDialogs(app.getString(R.string.message_download_app_apk)).single()
        assertTrue(StartUp.tap(confirm.window?.decorView, app.getString(R.string.btn_later)))
        StartUp.settle()
        assertTrue(StartUp.showingDialogs().isEmpty())
    }

    @Test
    fun aPromotionNeedsAnIdAndWaitsWhileAnUpdateIsOffered() {
        app = RuntimeEnvironment.getApplication() as MainApplication
        StartUp.launch(app, MainActivity::class.java)
        val promotion = Promotion().apply { title = "Offer"; message = "Take a look" }

        // Without an id it can't be shown once, so it isn't shown.
        assertTrue(fetched(config(2306240, false, 0).apply { this.promotion = promotion }).isEmpty())
        // With an id, but an update to offer: the update sheet only.
        promotion.id = "offer-1"
        val update = fetched(config(2306300, false, 0).apply { this.promotion = promotion })
        assertEquals(1, update.size)
        assertTrue(StartUp.textsOf(update[0]).contains(app.getString(R.string.message_app_update_options_live)))
        // No update: the promotion.
        val shown = fetched(config(2306240, false, 0).apply { this.promotion = promotion })
        assertEquals(1, shown.size)
        assertTrue(StartUp.textsOf(shown[0]).containsAll(listOf("Offer", "Take a look", app.getString(R.string.btn_close))))
    }

    @After
    fun forget() {
        AppConfigRepository.currentConfig = AppConfig()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun noServerConfig() {
            ConfigSource.clear()
        }
    }
}
