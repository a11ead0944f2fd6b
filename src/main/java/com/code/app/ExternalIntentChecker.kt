/*
 * Implements ActivityAdCheck: isReady returns true only when the activity was not started with a
 * send, view, search or web-search intent and the clipboard holds no supported link that the user
 * has not already dismissed.
 */
package com.code.app

import app.ads.ActivityAdCheck
import android.app.Activity
import android.content.Intent
import com.code.app.view.download.DownloadInputController

class ExternalIntentChecker(
        private val application: MainApplication
) : ActivityAdCheck {
    override fun isReady(activity: Activity): Boolean {
        val action = activity.intent?.action

        // a supported link in the clipboard that was not dismissed before
        var mayExist = false
        run {
            val dismissedUrl = application.preferences.get().getString("last_cancelled_copied_url", null)
            val url = DownloadInputController.readClipboardUrl(activity)
            // A clipboard URL equal to the stored dismissed URL leaves mayExist false, so it does
            // not block readiness.
            if (url != null && url != dismissedUrl) mayExist = application.socialInteractor.get().isIncludedService(url)
        }

        if (action != Intent.ACTION_SEND
                && action != Intent.ACTION_VIEW
                && action != Intent.ACTION_SEARCH
                && action != Intent.ACTION_WEB_SEARCH
                && !mayExist) {

            return true
        }

        return false
    }
}
