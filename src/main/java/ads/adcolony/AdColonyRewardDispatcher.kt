package ads.adcolony

import app.ads.AdPlacementListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener

/**
 * Passes AdColony's reward on to the placement listener of the rewarded ad being shown (split
 * off the merged DelegatingListener).
 */
class AdColonyRewardDispatcher(
    val target: Any?
) : AdColonyRewardListener {

    /**
     * Placement event code 2 carries the reward amount; the listener may be null, and then the
     * reward is dropped.
     */
    override fun onReward(reward: AdColonyReward) {
        val listener = target as AdPlacementListener?
        if (listener != null) {
            listener.onPlacementEvent(
                2,
                reward.getRewardAmount()
            )
        }
    }
}
