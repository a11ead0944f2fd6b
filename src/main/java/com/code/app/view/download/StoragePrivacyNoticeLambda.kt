package com.code.app.view.download

import alert.AlertBuilder
import instadownload.advanceddownloader.com.R

/** The one-time notice of where downloads are kept (shown over a list that has downloads). */
object StoragePrivacyNoticeLambda : (AlertBuilder) -> Unit {
    override fun invoke(builder: AlertBuilder) {
        builder.titleRes = R.string.title_storage_privacy
        builder.messageRes = R.string.message_storage_privacy
        builder.positiveButton(R.string.btn_got_it, null)
    }
}
