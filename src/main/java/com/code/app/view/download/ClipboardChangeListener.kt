/*
 * Brings the main screen forward when the clipboard changes and holds a link that the social
 * interactor accepts. Nothing happens if the auto-download-on-copy preference is off. That
 * preference counts as on until it is set to false.
 */
package com.code.app.view.download

import android.content.ClipboardManager
import android.content.Intent
import com.code.app.view.main.MainActivity
import instadownload.advanceddownloader.com.R

internal class ClipboardChangeListener(private val service: AutoDownloadService) :
    ClipboardManager.OnPrimaryClipChangedListener {

    override fun onPrimaryClipChanged() {
        if (!service.sharedPreferences.get()
                .getBoolean(service.getString(R.string.pref_key_download_auto_url_copied), true)
        ) {
            // Ignore when auto-download is not turned on
            return
        }

        val url = DownloadInputController.UrlHelper.readClipboardUrl(service)
        if (url != null && service.socialInteractor.get().isIncludedService(url)) {
            // Bring up the main activity
            val intent = Intent(service, MainActivity::class.java)
            // A service has no activity task of its own, so NEW_TASK is needed to start an
            // activity from it. REORDER_TO_FRONT moves an existing MainActivity forward instead of
            // stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
            service.startActivity(intent)
        }
    }
}
