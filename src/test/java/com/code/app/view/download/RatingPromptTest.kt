package com.code.app.view.download

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.code.app.view.main.MainActivity
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppHost

/**
 * Closing the input dialog after a file's link was copied asks for a rating from the third
 * time on, unless the config turns rating off; once rated (the store opens) it never asks again.
 */
@RunWith(RobolectricTestRunner::class)
class RatingPromptTest {

    @Test
    fun ratingIsAskedFromTheThirdCopiedListUntilRated() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.prepare(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val controller = activity.downloadListFragment()!!.getDownloadInputController()!!

        // Opens the input dialog, copies a file's link (what the row's link button marks) and closes
        // the dialog; gives the rating prompt if one shows.
        fun closeAfterCopyingALink(): Dialog? {
            controller.showInputDialog(activity, null, false)
            shadowOf(Looper.getMainLooper()).idle()
            val input = ShadowDialog.getLatestDialog() as AlertDialog
            controller.inputView!!.adapter.autoSelectEnabled = true
            val shown = ShadowDialog.getShownDialogs().size
            input.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowDialog.getShownDialogs().drop(shown).firstOrNull {
                it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == app.getString(R.string.rating_message)
            }
        }

        AppConfigRepository.currentConfig = AppConfig().apply { showRating = false }
        repeat(3) { assertNull(closeAfterCopyingALink()) }

        AppConfigRepository.currentConfig = AppConfig()
        assertNull(closeAfterCopyingALink())
        assertNull(closeAfterCopyingALink())
        val prompt = closeAfterCopyingALink() as AlertDialog

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("KEY_RATE_DONE", false))
        assertEquals("market://details?id=instadownload.advanceddownloader.com",
            shadowOf(activity).nextStartedActivity.dataString)
        assertNull(closeAfterCopyingALink())
    }
}
