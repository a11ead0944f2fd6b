/*
 * Shows the resync-to-gallery success toast, and skips it when the fragment no longer has an
 * activity.
 */
package com.code.app.view.download

import extensions.showToast
import instadownload.advanceddownloader.com.R

class ShowResyncSuccess(private val fragment: DownloadListFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.activity?.showToast(R.string.message_resync_to_gallery_success, 0)
    }
}
