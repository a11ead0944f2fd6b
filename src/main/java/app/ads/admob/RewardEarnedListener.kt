package app.ads.admob

import app.ads.AdPlacementListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/**
 * Passes the reward of a shown AdMob rewarded ad on to the placement listener (split off the
 * merged CallbackDispatcher2, where it was kind 0).
 */
internal class RewardEarnedListener(val target: Any?) : OnUserEarnedRewardListener {
    /**
     * A reward earned while the ad shows reaches the listener as event code 2, carrying its amount; a
     * null listener drops it.
     */
    override fun onUserEarnedReward(p0: RewardItem) { (target as AdPlacementListener?)?.onPlacementEvent(2, p0.amount) }
}
