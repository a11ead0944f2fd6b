package com.code.app.view.utils

import androidx.fragment.app.FragmentActivity
import com.code.app.safhelper.Storage
import instadownload.advanceddownloader.com.R
import ui.ActivityUtils

  class FolderSelectCallback(
    private val sam: Storage,
    private val activity: FragmentActivity,
    private val selectCallback: (u: String) -> Unit
 ): Function1<String, Unit>  {
  override fun invoke(p1: String) {

    // selected folder must be non-empty and writable
    if(p1.isNotEmpty() &&
      sam.hasPermission(activity, p1)
    ) {
     // folder is usable, pass it on
    selectCallback(p1)
   } else ActivityUtils.showMessage(activity, R.string.error_write_permission, 0)
  }
}
