/*
 * Fills an alert with the gift box title, the max-hour message and a single OK button, with no
 * redeem item.
 */
package com.code.app.view.main.reward

import alert.AlertBuilder
import instadownload.advanceddownloader.com.R

internal object GiftBoxMaxHourAlert : (AlertBuilder) -> Unit {
    override fun invoke(alert: AlertBuilder) {
        alert.titleRes = R.string.dialog_gift_box_title
        alert.messageRes = R.string.dialog_gift_box_max_hour_message
        alert.positiveButton(R.string.btnOk, null)
    }
}
