// Stand-in for the HMS Ads SDK's AdParam: no registry here serves the SDK. It only carries the
// request settings that the project's code sets.
package com.huawei.hms.ads;

public class AdParam {
    /**
     * Never read here; in the SDK it bounds load time.
     */
    private final Integer tMax;

    private AdParam(Builder builder) {
        this.tMax = builder.tMax;
    }

    /**
     * Load error codes, passed to RewardAdLoadListener.onRewardAdFailedToLoad.
     */
    public static final class ErrorCode {
        public static final int INNER = 0;
        public static final int INVALID_REQUEST = 1;
        public static final int NETWORK_ERROR = 2;
        public static final int NO_AD = 3;

        private ErrorCode() {
        }
    }

    public static final class Builder {
        private Integer tMax;

        /**
         * The load timeout in milliseconds.
         */
        public Builder setTMax(Integer tMax) {
            this.tMax = tMax;
            return this;
        }

        public AdParam build() {
            return new AdParam(this);
        }
    }
}
