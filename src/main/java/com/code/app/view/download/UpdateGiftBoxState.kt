/*
 * Refreshes the reward gift box, its ad label and the reward menu item from ad state and app
 * config. It then asks the reward ad manager to show or load an ad when rewarded sources exist.
 */
package com.code.app.view.download

import androidx.core.view.isGone
import com.code.data.utils.AppConfigRepository
import instadownload.advanceddownloader.com.R

class UpdateGiftBoxState(
    private val fragment: DownloadListFragment
) : Function0<Unit> {

    override fun invoke() {
        fragment.activity ?: return
        if ("instagram".contains("_kc")) {
            return
        }
        // Visibility changes only while the fragment is shown, but the ad request below runs
        // either way.
        if (!fragment.isHidden && !fragment.isRemoving) {
            val rewarded = fragment.adManager.get().isEnabled() &&
                    !AppConfigRepository.currentConfig.rwdBis.isNullOrEmpty()

            fragment.binding.toolbar.menu?.findItem(R.id.action_reward_profile)?.isVisible =
                !"instagram".contains("_kc") && rewarded
            fragment.binding.lottieGiftBox.isGone =
                "instagram".contains("_kc") || !rewarded
            // The label follows the gift box, so both appear together.
            fragment.binding.tvAd.isGone = fragment.binding.lottieGiftBox.isGone
        }

        if (fragment.adManager.get().isEnabled()) {
            if (AppConfigRepository.currentConfig.rewardedAdSources.isNotEmpty() &&
                !AppConfigRepository.currentConfig.rwdBis.isNullOrEmpty()
            ) {
                fragment.rewardAdManager.get()
                    .canShowOrLoad(DownloadRefreshCallback(fragment))
            }
        } else {
            // With ads disabled, both views are hidden even when the fragment is hidden.
            fragment.binding.lottieGiftBox.isGone = true
            fragment.binding.tvAd.isGone = true
        }
    }
}
