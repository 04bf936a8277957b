package com.ad.sdk.ad;

import com.huawei.hms.ads.AdParam;

public class AdUtils {

    /**
     * 广告请求参数，不限加载时间
     */
    public static AdParam genAdParam(String adId) {
        return new AdParam.Builder().build();
    }

    /**
     * 广告请求参数，加载时间上限为 timeout 毫秒
     */
    public static AdParam genAdParam(String adId, int timeout) {
        // timeout is boxed to the Integer that setTMax takes; for example, 5000 asks for at most
        // five seconds.
        return new AdParam.Builder().setTMax(timeout).build();
    }

    /**
     * True while a reward ad is on screen, from the show call until it closes or fails to show.
     */
    public static boolean isAdShowing() {
        // Either flag of RewardAdManager being set counts as showing.
        return RewardAdManager.hasAdShowing || RewardAdManager.hasAdShowed;
    }
}
