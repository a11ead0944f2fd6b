package com.code.app.safhelper

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.code.app.sheetview.SheetView
import com.code.app.view.base.BaseFragment
import com.code.app.view.download.AlertOptionsConfigurator
import com.code.app.view.download.DownloadInputController
import com.code.app.view.download.DownloadListFragment
import instadownload.advanceddownloader.com.R
import alert.showAlert

/**
 * Click handler chosen by [action]: 0 the SD card permission steps (target: the activity), 1 back
 * (a BaseFragment), 2 the next-image option of the input view (DownloadInputController), 3 the
 * usage dialog (DownloadListFragment). R8 merged an ExoPlayer click into this class too; that
 * kind says whose code it was.
 */
class ActionClickListener(private val target: Any, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val activity = target as FragmentActivity
                val sheetView = SheetView.create(activity)
                sheetView.setTitle(R.string.title_sdcard_permission_steps)
                sheetView.cancelable = false
                sheetView.cancelOnTouchOutside = false
                sheetView.addLabel(R.string.label_step_1, 15f)
                sheetView.addMessage(R.string.message_grant_sdcard_permission_step_1)
                sheetView.addImage(R.drawable.perm1)
                sheetView.addLabel(R.string.label_step_2, 15f)
                sheetView.addMessage(R.string.message_grant_sdcard_permission_step_2)
                sheetView.addImage(R.drawable.perm2)
                sheetView.addLabel(R.string.label_step_3, 15f)
                sheetView.addMessage(R.string.message_grant_sdcard_permission_step_3)
                sheetView.addImage(R.drawable.perm3)
                sheetView.addLabel(R.string.label_step_4, 15f)
                sheetView.addMessage(R.string.message_grant_sdcard_permission_step_4)
                sheetView.addImage(R.drawable.perm4)
                sheetView.addLabel(R.string.label_step_5, 15f)
                sheetView.addMessage(R.string.message_grant_sdcard_permission_step_5)
                sheetView.addImage(R.drawable.perm5)
                sheetView.addSpace(16f)
                sheetView.addButton(R.string.btn_got_it, null, true, 1)
                sheetView.addSpace(16f)
                sheetView.show(null)
            }
            1 -> (target as BaseFragment).handleBackPress()
            2 -> (target as DownloadInputController).inputView
                ?.let { inputView ->
                    val prefs = PreferenceManager.getDefaultSharedPreferences(inputView.context)
                    if (prefs.getBoolean("show_next_image_prompt", false)) {
                        inputView.moveToPrevImageOption()
                    } else {
                        showAlert(
                            inputView.context,
                            null,
                            AlertOptionsConfigurator(inputView, prefs)
                        )
                    }
                }

            3 -> (target as DownloadListFragment).showUsageDialog()
            // StyledPlayerControlView's reset of the audio track selection (drops the audio
            // overrides, clears the disabled audio type, labels the row "auto" and closes the
            // popup): ExoPlayer runs that itself.
            else -> libraryOwned("ExoPlayer StyledPlayerControlView")
        }
    }

    private fun libraryOwned(library: String): Nothing =
        throw UnsupportedOperationException("action $action is $library's own click, which that library handles itself")
}
