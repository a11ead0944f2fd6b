package com.code.app.safhelper

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import b9.l_2
import com.code.app.sheetview.SheetView
import com.code.app.view.base.BaseFragment
import com.code.app.view.download.AlertOptionsConfigurator
import com.code.app.view.download.DownloadInputController
import com.code.app.view.download.DownloadListFragment
import f9.s_2
import instadownload.advanceddownloader.com.R
import kotlinx.coroutines.d0_2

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
                        d0_2.n(
                            inputView.context,
                            null,
                            AlertOptionsConfigurator(inputView, prefs)
                        )
                    }
                }

            3 -> (target as DownloadListFragment).showUsageDialog()
            else -> {
                (target as com.google.android.exoplayer2.ui.d_2.a_2).`this$0$`
                    .run {
                        M?.let { player ->
                            val parameters = player.X()
                            val overrides = HashMap(parameters.z.c)
                            val iterator = overrides.values.iterator()
                            while (iterator.hasNext()) {
                                val override = iterator.next() as l_2.a_2
                                // Drops the overrides of audio tracks
                                if (s_2.i(override.c.e[0].n) == 1) {
                                    iterator.remove()
                                }
                            }
                            val overridename = l_2(overrides)
                            val disabled = HashSet(parameters.A)
                            disabled.remove(1)

                            player.t(
                                parameters
                                    .a()
                                    .e(overridename)
                                    .d(disabled)
                                    .a()
                            )
                            D0.j[1] = resources.getString(R.string.exo_track_selection_auto)
                            F0.dismiss()
                        }
                    }
            }
        }
    }
}
