/*
 * Keeps the global ad switch as a static flag, off until setStartAd(true).
 */
package com.ad.utils;

public class AdConfigUtils {
    //广告总开关，应用开启前不加载广告
    private static boolean startAd = false;

    public static boolean isStartAd() {
        return startAd;
    }

    public static void setStartAd(boolean startAd) {
        AdConfigUtils.startAd = startAd;
    }
}
