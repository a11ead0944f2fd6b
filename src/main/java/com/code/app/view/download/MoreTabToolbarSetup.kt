/*
 * Sets up a MoreTabFragment's toolbar with a close icon and a DownloadPromptClickListener built
 * with 2, then refreshes the toolbar. Passing any other Fragment type fails the cast with
 * ClassCastException.
 */
package com.code.app.view.download

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.code.app.view.more.MoreTabFragment
import instadownload.advanceddownloader.com.R

internal object MoreTabToolbarSetup : (Fragment) -> Unit {

    override fun invoke(f: Fragment) {
        val fragment = f as MoreTabFragment
        (fragment.binding.toolbar as Toolbar).setNavigationIcon(R.drawable.ic_close_24px)
        (fragment.binding.toolbar as Toolbar).setNavigationOnClickListener(
            DownloadPromptClickListener(
                fragment,
                2
            )
        )
        fragment.refreshToolbar()
    }
}
