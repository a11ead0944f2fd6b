/*
 * Checks that a hostname is non-empty, returning the result and, when it is empty, showing the
 * empty-hostname error on the given activity.
 */
package com.code.app.view.more.settings

import androidx.fragment.app.FragmentActivity
import instadownload.advanceddownloader.com.R
import ui.ActivityUtils

  class HostnameNotEmptyCheck(val activity: FragmentActivity): Function1<String, Boolean> {
    override fun invoke(p1: String ): Boolean {
    
    val valid = p1.isNotEmpty()
    if(valid.not()) {
        ActivityUtils.showMessage(activity, R.string.error_hostname_empty, 0)
        }
    return valid    
    }
}
