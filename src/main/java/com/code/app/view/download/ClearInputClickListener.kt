package com.code.app.view.download

import android.view.View

class ClearInputClickListener(
        val target: Any?,
        val type: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                (target as DownloadListFragment).showUsageDialog()
            }
            else -> {
                // Any other type was Material TextInputLayout's clear-text end icon (a lambda of the library,
                // merged here by R8; the library keeps it). Nothing in the app builds this listener with another
                // type.
                /*
                (target as vb.e_2).apply {
                    // Nothing happens when i is null.
                    i?.run {
                        text?.clear()
                        q()
                    }
                }
                */
            }
        }
    }
}
