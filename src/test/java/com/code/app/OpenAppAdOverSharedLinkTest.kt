package com.code.app

import android.content.Intent
import android.os.Looper
import com.code.app.view.main.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppHost

/**
 * MainApplication hands the open-app ad its check (MainActivityLifecycle, which asks
 * ExternalIntentChecker): the ad may cover MainActivity started from the launcher, never
 * MainActivity opened to download something shared to it.
 */
@RunWith(RobolectricTestRunner::class)
class OpenAppAdOverSharedLinkTest {

    private fun canShowOver(intent: Intent): Boolean {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        AppHost.prepare(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return app.adManager.openApp.get().canShowOver(activity)
    }

    @Test
    fun launcherStartMayShowTheAd() {
        assertTrue(canShowOver(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)))
    }

    @Test
    fun sharedTextKeepsTheAdAway() {
        assertFalse(canShowOver(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "just words")))
    }
}
