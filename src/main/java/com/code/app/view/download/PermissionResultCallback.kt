/*
 * Reports a permission request result as a toast. The flag may print as null, and nothing shows
 * once the fragment is detached.
 */
package com.code.app.view.download

import androidx.activity.result.ActivityResultCallback
import extensions.showShortToast

class PermissionResultCallback(val fragment: DownloadListFragment) :
    ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        val isGranted = result as Boolean?
        fragment.activity?.showShortToast("Permission granted $isGranted")
    }
}
