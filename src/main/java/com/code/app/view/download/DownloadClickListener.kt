package com.code.app.view.download

import android.view.ContextThemeWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import instadownload.advanceddownloader.com.R

/**
 * type decides what target must be. With 0 it must be a FragmentActivity and the login-required
 * alert is shown in the alert theme. With any other value it must be the dialog's view holder.
 */
internal class DownloadClickListener(private val target: Any, private val type: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val activity = target as FragmentActivity
                alert.showAlert(
                    ContextThemeWrapper(activity, R.style.AppTheme_Alert),
                    null,
                    RequireLoginAlert
                )
            }

            else -> {
                // Any other type was a row click of ExoPlayer StyledPlayerControlView's settings dialog (a
                // lambda of the library, merged here by R8; the library keeps it). Nothing in the app builds
                // this listener with another type.
                /*
                val holder = target as com.google.android.exoplayer2.ui.d_2.f
                val position = holder.adapterPosition
                val dialog = holder.`this$0`
                // Rows 0 and 1 choose an option, and any later row dismisses the dialog.
                when (position) {
                    0 -> dialog.d(dialog.E0)
                    1 -> dialog.d(dialog.J0)
                    else -> dialog.F0.dismiss()
                }
                */
            }
        }

    }
}
