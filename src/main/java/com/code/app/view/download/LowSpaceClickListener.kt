package com.code.app.view.download

import android.view.View
import instadownload.advanceddownloader.com.R
import ui.ActivityUtils

class LowSpaceClickListener(
    val target: Any,
    val type: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val fragment = target as DownloadListFragment
                fragment.activity?.let { context ->
                    // The threshold is stored in bytes and shown in megabytes
                    val limit = fragment.preferences.get().getLong(context.getString(R.string.pref_key_low_space_warning), 104857600L) / 1048576L
                    val message = context.getString(R.string.message_low_space_settings, limit)
                    ActivityUtils.toast(context, message)
                }
            }
            else -> {
                // Any other type toggled a TogglePanel (widget.TogglePanel, a view that is not in the repo);
                // nothing in the app builds this listener with another type.
                /*
                val holder = target as TogglePanel
                // expanded is shared by every TogglePanel, but only this panel is updated after
                // the flip.
                TogglePanel.expanded = !TogglePanel.expanded
                holder.update()
                */
            }
        }
    }
}
