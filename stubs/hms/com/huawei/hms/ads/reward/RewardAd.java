// Stand-in for the HMS Ads SDK's RewardAd: no registry here serves the SDK, and it is an ad
// service. It serves no real ad: a load succeeds unless a test made the next load fail, and a
// show opens, rewards and closes at once. Every answer comes on the main looper.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    /** The error code of the next load, or null when it succeeds. Only a test sets it. */
    private static Integer nextLoadError;
    private static String nextAppName;
    private static String nextPackageName;

    // The app that this ad promotes, kept private as the SDK keeps its ad content.
    private String appName;
    private String packageName;
    private boolean loaded;
    private boolean shown;

    /**
     * Both arguments are ignored in this stub, unlike the SDK, which loads ads for this ad unit
     * ID.
     */
    public RewardAd(Context context, String adId) {
    }

    /**
     * For tests: the next load fails with this AdParam.ErrorCode.
     */
    public static void failNextLoad(int errorCode) {
        nextLoadError = errorCode;
    }

    /**
     * For tests: the next ad loaded promotes this app.
     */
    public static void promoteAppInNextAd(String appName, String packageName) {
        nextAppName = appName;
        nextPackageName = packageName;
    }

    /**
     * The AdParam is ignored here; the SDK sends it with the request.
     */
    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        Integer error = nextLoadError;
        String app = nextAppName;
        String pkg = nextPackageName;
        nextLoadError = null;
        nextAppName = null;
        nextPackageName = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onRewardAdFailedToLoad(error);
                return;
            }
            appName = app;
            packageName = pkg;
            loaded = true;
            listener.onRewardedLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!loaded) {
                listener.onRewardAdFailedToShow(RewardAdStatusListener.ErrorCode.NOT_LOADED);
            } else if (shown) {
                listener.onRewardAdFailedToShow(RewardAdStatusListener.ErrorCode.REUSED);
            } else {
                shown = true;
                listener.onRewardAdOpened();
                listener.onRewarded(new Reward());
                listener.onRewardAdClosed();
            }
        });
    }

    public void destroy() {
        loaded = false;
    }
}
