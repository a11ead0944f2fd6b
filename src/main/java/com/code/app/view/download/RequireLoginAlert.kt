package com.code.app.view.download

import alert.AlertBuilder
import instadownload.advanceddownloader.com.R

/** Explains that the post needs signing in (tap on the "requires login" error of the dialog). */
object RequireLoginAlert : (AlertBuilder) -> Unit {
    override fun invoke(builder: AlertBuilder) {
        builder.titleRes = R.string.title_require_login
        builder.messageRes = R.string.message_require_login
        builder.positiveButton(R.string.btn_got_it, null)
    }
}
