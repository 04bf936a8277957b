// Stand-in for the HMS Ads SDK's RewardAdLoadListener: no registry here serves the SDK.
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {

    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
