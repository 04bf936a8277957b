// Stand-in for the HMS Ads SDK's RewardAdStatusListener: no registry here serves the SDK.
package com.huawei.hms.ads.reward;

public abstract class RewardAdStatusListener {

    /**
     * Show error codes, passed to onRewardAdFailedToShow.
     */
    public static final class ErrorCode {
        public static final int INTERNAL = 0;
        public static final int REUSED = 1;
        public static final int NOT_LOADED = 2;
        public static final int BACKGROUND = 3;

        private ErrorCode() {
        }
    }

    public void onRewardAdOpened() {
    }

    public void onRewardAdClosed() {
    }

    public void onRewardAdFailedToShow(int errorCode) {
    }

    public void onRewarded(Reward reward) {
    }
}
