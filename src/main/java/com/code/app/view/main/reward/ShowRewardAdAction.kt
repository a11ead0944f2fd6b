/*
 * Callback that gets the fragment's reward ad manager when it is invoked and asks it to show a
 * reward ad on the activity.
 */
package com.code.app.view.main.reward

import androidx.fragment.app.FragmentActivity

internal class ShowRewardAdAction(private val fragment: RewardProfileFragment, private val activity: FragmentActivity) :
    () -> Unit {
    override fun invoke() {
        val rewardAdManager = fragment.rewardAdManager.get()
        rewardAdManager.showRewardAd(activity, null)
    }
}
