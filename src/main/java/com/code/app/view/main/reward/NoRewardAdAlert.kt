/*
 * Sets only a message saying that no reward ad was found, plus an OK button.
 */
package com.code.app.view.main.reward

import alert.AlertBuilder
import instadownload.advanceddownloader.com.R

internal object NoRewardAdAlert : (AlertBuilder) -> Unit {
    override fun invoke(alert: AlertBuilder) {
        alert.messageRes = R.string.error_no_reward_ad_found
        alert.positiveButton(R.string.btnOk, null)
    }
}
