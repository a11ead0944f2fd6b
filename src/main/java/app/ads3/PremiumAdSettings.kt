/*
 * Decides ad visibility from purchases and reward state. Ads stay enabled unless billing reports
 * any of three remove-ads products as purchased. The feed flag follows whether the reward state is
 * validly redeemed. Both dependencies are lazy, so they resolve on first use.
 */
package app.ads3

import app.ads.BaseAdSettings
import app.billing.SubscriptionProducts
import com.code.app.view.main.reward.RewardAdManager
import com.pelteto.lib.BillingManager
import dagger.Lazy

class PremiumAdSettings(
    val pelteTo: Lazy<BillingManager>,
    val rewardAdManager: Lazy<RewardAdManager>
) : BaseAdSettings() {

    override fun isAdEnabled(): Boolean {
            val manager = pelteTo.get()
            // A single purchase among the three is enough to return false.
            return (!manager.isPurchased("instadownload.advanceddownloader.com.remove_ads")
                    && !manager.isPurchased(SubscriptionProducts.removeAdsSku)
                    && !manager.isPurchased(SubscriptionProducts.removeAds7Sku))
        }

    override fun isAdFeedEnabled(): Boolean =
        rewardAdManager.get().getRewardState().isValidRedeemed
}
