// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here.
// Called when the user earns the reward of a rewarded ad.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
