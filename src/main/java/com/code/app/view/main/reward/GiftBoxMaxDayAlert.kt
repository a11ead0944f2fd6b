/*
 * Fills an alert with the gift box title, the max-day message and a "got it" button. It also adds
 * a redeem item whose click runs OpenRedeemAction, which opens the reward ad manager's redeem
 * options.
 */
package com.code.app.view.main.reward

import alert.AlertBuilder
import androidx.fragment.app.FragmentActivity
import com.code.app.sheetview.SheetSwitchClickListener
import instadownload.advanceddownloader.com.R

/**
 * The manager and activity are kept only so the redeem item can build its OpenRedeemAction.
 */
internal class GiftBoxMaxDayAlert(
    private val rewardAdManager: RewardAdManager,
    private val activity: FragmentActivity
) : (AlertBuilder) -> Unit {
    override fun invoke(alert: AlertBuilder) {
        alert.titleRes = R.string.dialog_gift_box_title
        alert.messageRes = R.string.dialog_gift_box_max_day_message
        alert.positiveButton(R.string.btn_got_it, null)
        alert.items.addItem(
            R.string.title_redeem,
            SheetSwitchClickListener(
                OpenRedeemAction(rewardAdManager, activity),
                1
            )
        )
    }
}
