/*
 * Builds the confirmation dialog around the given binding's root view, with a cancel button and a
 * redeem button that runs RedeemConfirmAction for the item.
 */
package com.code.app.view.main.reward

import alert.AlertBuilder
import binding.RedeemConfirmationBinding as RewardProfileBinding
import com.code.app.view.main.reward.model.BuyItem
import instadownload.advanceddownloader.com.R

internal class RedeemConfirmAlert(
    private val binding: RewardProfileBinding,
    private val fragment: RewardProfileFragment,
    private val item: BuyItem
) : (AlertBuilder) -> Unit {
    override fun invoke(alert: AlertBuilder) {
        alert.view = binding.root
        alert.negativeButton(R.string.btn_cancel)
        alert.positiveButton(R.string.title_redeem, RedeemConfirmAction(fragment, item))
    }
}
