// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here.
// The reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
