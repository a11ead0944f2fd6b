/*
 * Shows the reward ad with RefreshLambda as its callback so the fragment refreshes afterwards, and
 * does nothing when the fragment has no activity.
 */
package com.code.app.view.download

class ShowRewardAdLambda : () -> Unit {
    private val fragment: DownloadListFragment

    constructor(fragment: DownloadListFragment) {
        this.fragment = fragment
    }

    override fun invoke() {
        val activity = fragment.activity
        if (activity != null) {
            fragment.rewardAdManager.get().showRewardAd(activity, RefreshLambda(fragment))
        }
    }
}
