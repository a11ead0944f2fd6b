/*
 * Callback that asks the reward ad manager to show its redeem options on the stored activity.
 */
package com.code.app.view.main.reward

import androidx.fragment.app.FragmentActivity

internal class OpenRedeemAction(private val rewardAdManager: RewardAdManager, private val activity: FragmentActivity) :
    () -> Unit {
    override fun invoke() {
        rewardAdManager.showRedeemOptions(activity)
    }
}
