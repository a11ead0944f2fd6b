package holders

/**
 * Told when the user has earned the reward of a rewarded ad.
 */
interface AdLoadListener {
    fun onRewardEarned(reward: Int, rewardedName: String)
}
