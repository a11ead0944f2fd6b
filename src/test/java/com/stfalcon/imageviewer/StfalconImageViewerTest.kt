package com.stfalcon.imageviewer

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StfalconImageViewerTest {

    @Test
    fun showsPagesSwipesAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loaded = ArrayList<String>()
        val changes = ArrayList<Int>()
        var dismissed = 0
        val viewer = StfalconImageViewer.Builder(activity, listOf("a", "b", "c")) { view, image ->
            loaded.add(image)
            view.setImageDrawable(ColorDrawable(Color.RED))
        }
            .withStartPosition(1)
            .withImageChangeListener { changes.add(it) }
            .withDismissListener { dismissed++ }
            .show()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(1, viewer.currentPosition())
        assertTrue(loaded.contains("b"))

        viewer.setCurrentPosition(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, viewer.currentPosition())
        assertEquals(listOf(2), changes)
        assertTrue(loaded.contains("c"))

        viewer.close()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(1, dismissed)
    }
}
