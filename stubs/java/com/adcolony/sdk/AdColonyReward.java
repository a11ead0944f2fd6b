// Stand-in for the AdColony SDK (com.adcolony:sdk), which is not served here.
// The reward of a rewarded zone.
package com.adcolony.sdk;

public interface AdColonyReward {
    int getRewardAmount();

    String getRewardName();

    boolean success();
}
