/*
 * A no-argument callback that shows the fragment's rewarded ad only when its activity exists and
 * ActivityUtils reports it alive.
 */
package com.code.app.view.more

import ui.ActivityUtils

class RewardAdShowAction(private val fragment: MoreTabFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.activity
        if (activity == null || !ActivityUtils.isAlive(activity)) {
            return
        }
        fragment.rewardAdManager.get().showAd(activity)
    }
}
