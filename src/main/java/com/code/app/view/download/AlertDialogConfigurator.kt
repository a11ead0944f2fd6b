/*
 * Fills an AlertBuilder with a title, a message and a single acknowledgement button that has no
 * click action.
 */
package com.code.app.view.download

import alert.AlertBuilder
import instadownload.advanceddownloader.com.R

class AlertDialogConfigurator(
    val title: Int,
    val resMessage: Int
) : (AlertBuilder) -> Unit {
    override fun invoke(builder: AlertBuilder) {
        builder.apply {
            titleRes = this@AlertDialogConfigurator.title
            messageRes = resMessage
            positiveButton(R.string.btn_got_it, null)
        }
    }
}
