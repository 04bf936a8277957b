/*
 * Loads, caches and shows Huawei rewarded video ads, keeping at most one loaded ad per ad id in a
 * shared static map. preLoadReward fills that map in the background, and loadReward either takes a
 * cached ad out of it or starts a fresh load with a timeout. showReward displays a CacheReward,
 * sends request, pre-show, show and show-fail reports keyed by the ad's unique id, and on close
 * preloads the same ad id again. Three static flags (isLoading, hasAdShowing, hasAdShowed) are
 * combined by isAdDoing to refuse new loads and shows while one is in progress. resetStatus clears
 * all three flags.
 */
package com.ad.sdk.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ad.manager.AdReportManager;
import com.ad.manager.AdvertConfigManager;
import com.ad.netapi.bean.AdvertListBean;
import com.ad.utils.AdConfigUtils;
import com.ad.utils.ErrorUtils;
import com.ad.utils.HuaweiAdTypeDetector;
import com.ad.utils.UniIdGenerator;
import com.ad.utils.back.AppRecallManager;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RewardAdManager {

    private static final String TAG = "MyRewardAdManager";
    /**
     * Keyed by ad id, so each new preload for an id replaces the earlier entry. loadReward removes
     * an entry when it hands it out, and showReward puts it back only when it refuses to show and
     * the slot is still empty.
     */
    private static final ConcurrentHashMap<String, CacheReward> cacheRewardInfos
            = new ConcurrentHashMap<>();
    //广告加载锁
    private static boolean isLoading = false;
    //广告是否显示过
    public static boolean hasAdShowed = false;
    //广告是否显示中
    public static boolean hasAdShowing = false;

    /**
     * Clears all three flags so isAdDoing returns false. Apart from this, hasAdShowed is only
     * cleared by the show-failure and close callbacks inside showReward.
     */
    public static void resetStatus() {
        hasAdShowed = false;
        hasAdShowing = false;
        isLoading = false;
    }

    /**
     * Pairs a loaded RewardAd with the time its request started and a unique id, so every report
     * for one ad can be linked from request to show.
     */
    public static class CacheReward {
        private String adId;
        private RewardAd rewardAd;
        /**
         * Millisecond timestamp taken just before loadAd. It is passed to the pre-show, show and
         * show-fail reports.
         */
        private long adReqTime;
        /**
         * Set when the ad opens. Nothing in this class reads it back.
         */
        private long adShowLastTime;
        /**
         * A UUID with the current millis appended, created when the load succeeds.
         */
        private String uniqueId;

        public CacheReward(String adId, RewardAd rewardAd, String uniqueId) {
            this.adId = adId;
            this.rewardAd = rewardAd;
            this.uniqueId = uniqueId;
        }

        public void setAdShowLastTime(long adShowLastTime) {
            this.adShowLastTime = adShowLastTime;
        }

        public long getAdShowLastTime() {
            return adShowLastTime;
        }

        public void setAdReqTimeMap(long adReqTime) {
            this.adReqTime = adReqTime;
        }

        public long getAdReqTimeMap() {
            return adReqTime;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public RewardAd getRewardAd() {
            return rewardAd;
        }
    }

    /**
     * Adds no-op hooks to the SDK load listener so callers override only what they need. On
     * success this class calls onRewardedLoadEnd before onRewardedLoaded. A failure found before
     * loading calls onRewardedLoadEnd(null, -1) first, while an asynchronous failure calls
     * onRewardAdFailedToLoad, then onRewardedLoadEnd, then onRewardAdShowEnd.
     */
    public static class RewardAdListener extends RewardAdLoadListener {

        /**
         * Callback triggered when a rewarded ad is closed.
         */
        public void onRewardAdClosed() {
        }

        /**
         * Callback triggered when a rewarded ad fails to display.
         *
         * @param errorCode error code.
         */
        public void onRewardAdFailedToShow(int errorCode) {

        }

        /**
         * Callback triggered when a rewarded ad is opened.
         */
        public void onRewardAdOpened() {

        }

        /**
         * Callback invoked to implement your own reward logic.
         *
         * @param reward 奖励
         */
        public void onRewarded(Reward reward) {

        }

        /**
         * Callback triggered when ad loading ends.
         *
         * @param cacheReward 加载到的广告，失败时为 null
         * @param errorCode 错误代码，成功时为 0
         */
        public void onRewardedLoadEnd(CacheReward cacheReward, int errorCode) {
        }

        /**
         * 请求广告成功
         */
        public void onRewardedLoaded(CacheReward cacheReward) {
        }

        /**
         * 广告展示完毕
         */
        public void onRewardAdShowEnd() {

        }
    }


    /**
     * 预加载广告
     */
    public static void preLoadReward(Activity context, int momentId, String adId) {
        //广告未启动，不加载广告
        if (!AdConfigUtils.isStartAd()) {
            return;
        }

        // An empty id returns without any callback or report, because this path has no listener.
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        // The product id is looked up once and captured by both callbacks for their reports.
        int productId = AdReportManager.getRewardProductId(adId);
        RewardAd rewardAd = new RewardAd(context, adId);

        // Taken before loadAd, so each reported duration covers the whole load. For example, a
        // load that ends 800 ms later reports 800.
        long adReqTime = System.currentTimeMillis();
        RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                String uniqueId = UniIdGenerator.generateUUID() + System.currentTimeMillis();
                CacheReward cacheReward = new CacheReward(adId, rewardAd, uniqueId);
                cacheReward.setAdReqTimeMap(adReqTime);
                // Overwrites any ad already cached for this id; the replaced ad is not destroyed
                // here.
                cacheRewardInfos.put(adId, cacheReward);
                Log.d(TAG, "onRewardedLoaded: preloadreward " + adId + cacheRewardInfos);
                // Status 1 marks a successful request and carries the elapsed milliseconds.
                AdReportManager.reportRequest(uniqueId, "", 1,
                        (System.currentTimeMillis() - adReqTime),
                        productId, momentId, "", 1);
            }

            @Override
            public void onRewardAdFailedToLoad(int errCode) {
                String strError = ErrorUtils.getErrorDescription(errCode);
                Log.d(TAG, "onRewardAdFailedToLoad: preloadreward " + adId + " " + strError);
                // A failed request is reported with an empty unique id and status 0, because no
                // CacheReward exists yet.
                AdReportManager.reportRequest("", "", 0,
                        (System.currentTimeMillis() - adReqTime),
                        productId, momentId, strError, 1);
            }
        };
        // Unlike loadReward, no timeout is passed here.
        AdParam adParam = AdUtils.genAdParam(adId);
        rewardAd.loadAd(adParam, rewardAdLoadListener);
    }

    /**
     * 预加载广告
     */
    public static void preLoadReward(Activity context, int momentId) {
        //广告未启动，不加载广告
        if (!AdConfigUtils.isStartAd()) {
            return;
        }

        // Starts one independent load for each configured reward ad. An empty list loads nothing.
        List<AdvertListBean> rewardAds = AdvertConfigManager.getInstance().getRewardAds();
        for (AdvertListBean rewardAd : rewardAds) {
            preLoadReward(context, momentId, rewardAd.getAdvertId());
        }
    }


    /**
     * Hands the caller a ready ad through the listener; it never shows anything itself. A cached
     * ad is delivered synchronously and a fresh load asynchronously. The fresh ad is not put in
     * the cache and goes only to the listener.
     */
    public static void loadReward(Activity context, int momentId, RewardAdListener listener) {

        //广告未启动或有广告进行中，不加载广告
        if (!AdConfigUtils.isStartAd() || isAdDoing()) {
            // Refuses when ads are disabled or when isAdDoing is true, meaning a load is running,
            // an ad is showing, or an opened ad has not closed yet.
            if (listener != null) {
                listener.onRewardedLoadEnd(null, -1);
                listener.onRewardAdFailedToLoad(-1);
            }
            return;
        }

        // The bean from the config manager decides which ad id and product id are used.
        AdvertListBean rewardAdBean = AdvertConfigManager.getInstance().getRewardAd();
        String adId = rewardAdBean.getAdvertId();

        if (TextUtils.isEmpty(adId)) {
            if (listener != null) {
                listener.onRewardedLoadEnd(null, -1);
                listener.onRewardAdFailedToLoad(-1);
            }
            return;
        }

        int productId = rewardAdBean.getProductId();

        // remove rather than get, so one cached ad is handed out only once and the caller then
        // owns it.
        CacheReward cacheReward = cacheRewardInfos.remove(adId);
        if (cacheReward != null) {
            Log.d(TAG, "loadReward: cach ad " + cacheRewardInfos);
            //获取缓存广告，往下层抛出，后续使用
            if (listener != null) {
                // The cached path leaves isLoading untouched because no load is started.
                listener.onRewardedLoadEnd(cacheReward, 0);
                listener.onRewardedLoaded(cacheReward);
            }
            return;
        }


        final RewardAd rewardAd = new RewardAd(context, adId);
        long adReqTime = System.currentTimeMillis();
        RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                // Cleared before the listener runs, so a showReward called from onRewardedLoaded,
                // as loadShowReward does, is not refused by its isLoading check.
                isLoading = false;
                String uniqueId = UniIdGenerator.generateUUID() + System.currentTimeMillis();
                CacheReward cacheReward = new CacheReward(adId, rewardAd, uniqueId);
                cacheReward.setAdReqTimeMap(adReqTime);

                // Only a successful fresh load builds its CacheReward and reports here; the cached
                // path reported during preload.
                AdReportManager.reportRequest(uniqueId, "", 1,
                        (System.currentTimeMillis() - adReqTime),
                        productId, momentId, "", 1);
                //激励视频广告返回结果
                if (listener != null) {
                    listener.onRewardedLoadEnd(cacheReward, 0);
                    listener.onRewardedLoaded(cacheReward);
                }

                Log.d(TAG, "onRewardedLoaded: ");
            }

            @Override
            public void onRewardAdFailedToLoad(int errCode) {
                //关闭加载锁
                isLoading = false;
                //加载失败
                String strError = ErrorUtils.getErrorDescription(errCode);
                AdReportManager.reportRequest("", "", 0,
                        (System.currentTimeMillis() - adReqTime),
                        productId, momentId, strError, 1);
                // onRewardAdShowEnd is also sent, so callers that wait for the show to end still
                // finish when the load fails.
                if (listener != null) {
                    listener.onRewardAdFailedToLoad(errCode);
                    listener.onRewardedLoadEnd(null, -1);
                    listener.onRewardAdShowEnd();
                }
                Log.d(TAG, "onRewardAdFailedToLoad: " + strError);
            }
        };
        //添加广告加载锁
        isLoading = true;
        // Passed as the timeout argument to genAdParam for this on-demand load only.
        int timeout = 5000;
        AdParam adParam = AdUtils.genAdParam(adId, timeout);
        rewardAd.loadAd(adParam, rewardAdLoadListener);
    }

    /**
     * Loads and then immediately shows one ad. The wrapper forwards every callback to the caller's
     * listener, which may be null.
     */
    public static void loadShowReward(Activity context, int momentId, RewardAdListener listener
    ) {

        loadReward(context, momentId, new RewardAdListener() {
            @Override
            public void onRewardedLoadEnd(CacheReward cacheReward, int errorCode) {
                if (listener != null) {
                    listener.onRewardedLoadEnd(cacheReward, errorCode);
                }
            }

            @Override
            public void onRewardedLoaded(CacheReward cacheReward) {
                if (listener != null) {
                    listener.onRewardedLoaded(cacheReward);
                }

                // showReward receives the caller's listener directly, not this wrapper, so show
                // callbacks go straight to the caller.
                showReward(context, cacheReward, momentId, listener);
            }

            @Override
            public void onRewardAdFailedToLoad(int errCode) {
                if (listener != null) {
                    listener.onRewardAdFailedToLoad(errCode);
                }
            }

            @Override
            public void onRewardAdClosed() {
                if (listener != null) {
                    listener.onRewardAdClosed();
                }
            }

            @Override
            public void onRewardAdShowEnd() {
                if (listener != null) {
                    listener.onRewardAdShowEnd();
                }
            }

            @Override
            public void onRewardAdOpened() {
                if (listener != null) {
                    listener.onRewardAdOpened();
                }
            }

            @Override
            public void onRewardAdFailedToShow(int errCode) {
                if (listener != null) {
                    listener.onRewardAdFailedToShow(errCode);
                }
            }

            @Override
            public void onRewarded(Reward reward) {
                if (listener != null) {
                    listener.onRewarded(reward);
                }
            }
        });

    }


    /**
     * Shows a CacheReward obtained from loadReward. Every path ends with an onRewardAdShowEnd on
     * the listener, apart from a show that opens but is never closed.
     */
    public static void showReward(Activity context, CacheReward cacheReward, int momentId,
                                  RewardAdListener listener
    ) {
        if (!AdConfigUtils.isStartAd()) {
            // Ads disabled: report the end and load error -1, and return the ad to the cache so a
            // later loadReward can still use it.
            if (listener != null) {
                listener.onRewardAdShowEnd();
                listener.onRewardAdFailedToLoad(-1);
            }
            if (cacheReward != null) {
                if (!TextUtils.isEmpty(cacheReward.getAdId())) {
                    if (cacheRewardInfos.get(cacheReward.getAdId()) == null) {
                        cacheRewardInfos.put(cacheReward.getAdId(), cacheReward);
                    }
                }
            }
            return;
        }

        //当前有广告显示中或加载中，不显示广告
        if (AdUtils.isAdShowing() || isLoading) {
            // Busy with another ad or a load: the code -1000 tells this case apart from the -1
            // used for the other refusals.
            if (listener != null) {
                listener.onRewardAdShowEnd();
                listener.onRewardAdFailedToLoad(-1000);
            }
            if (cacheReward != null) {
                if (!TextUtils.isEmpty(cacheReward.getAdId())) {
                    if (cacheRewardInfos.get(cacheReward.getAdId()) == null) {
                        cacheRewardInfos.put(cacheReward.getAdId(), cacheReward);
                    }
                }
            }
            return;
        }


        //广告还未加载，不显示广告
        if (cacheReward.getRewardAd() != null) {
            // Only an ad the SDK reports as loaded is shown. Otherwise the listener gets -1 and
            // the ad is not returned to the cache.
            if (cacheReward.getRewardAd().isLoaded()) {
                // The detected ad type is captured once and reused by both the pre-show and show
                // reports.
                HuaweiAdTypeDetector.AdInfo adInfo = HuaweiAdTypeDetector.detectAdType(cacheReward.getRewardAd(), context);
                AdReportManager.reportPreShow(cacheReward.getAdReqTimeMap(), AdReportManager.getRewardProductId(cacheReward.getAdId()), momentId, cacheReward.getUniqueId(), adInfo);
                //跳过应用召回
                AppRecallManager.getInstance().setSkipRecall();
                //发起广告展示
                hasAdShowing = true;
                // hasAdShowing is set just before show, so isAdDoing blocks new loads while the ad
                // starts.
                cacheReward.getRewardAd().show(context, new RewardAdStatusListener() {
                    // Records whether onRewardAdOpened ran. rewardClose reads it to report a show
                    // failure for an ad closed without opening.
                    boolean isShowed = false;

                    @Override
                    public void onRewardAdFailedToShow(int errCode) {
                        //关闭展示中锁
                        hasAdShowing = false;
                        // A failed show clears both flags, so new loads are allowed again at once.
                        hasAdShowed = false;
                        isShowed = false;
                        if (listener != null) {
                            listener.onRewardAdFailedToShow(errCode);
                            listener.onRewardAdShowEnd();
                        }

                        AdReportManager.reportShowFail(cacheReward.getAdReqTimeMap(), AdReportManager.getRewardProductId(cacheReward.getAdId()), momentId, cacheReward.getUniqueId(), errCode, 1);

                        Log.d(TAG, "onRewardAdFailedToShow: " + ErrorUtils.getErrorDescription(errCode) + " " + errCode);
                    }

                    @Override
                    public void onRewardAdOpened() {
                        //发送上报
                        hasAdShowing = false;
                        // After opening, hasAdShowing drops but hasAdShowed stays true. isAdDoing
                        // therefore stays true until rewardClose or resetStatus runs.
                        hasAdShowed = true;
                        isShowed = true;
                        AppRecallManager.getInstance().setSkipRecall();
                        AdReportManager.reportShow(cacheReward.getAdReqTimeMap(), AdReportManager.getRewardProductId(cacheReward.getAdId()), momentId, cacheReward.getUniqueId(), adInfo);
                        if (listener != null) {
                            listener.onRewardAdOpened();
                        }
                        // Records the open time on the CacheReward.
                        cacheReward.setAdShowLastTime(System.currentTimeMillis());
                        Log.d(TAG, "onRewardAdOpened: ");
                    }

                    @Override
                    public void onRewardAdClosed() {
                        //跳过应用召回
                        Log.d(TAG, "onRewardAdClosed: ");
                        // Skips app recall again on close, as on open and reward.
                        AppRecallManager.getInstance().setSkipRecall();
                        rewardClose();

                    }

                    // Clears both flags, then notifies the listener with closed before show end.
                    // It then preloads the same ad id to refill the cache and reports a show
                    // failure if the ad never opened. Destroying the shown RewardAd is posted to
                    // the main looper 1000 ms later; the preload builds a new RewardAd, so the
                    // newly cached ad is separate.
                    private void rewardClose() {
                        hasAdShowing = false;
                        hasAdShowed = false;
                        if (listener != null) {
                            listener.onRewardAdClosed();
                            listener.onRewardAdShowEnd();
                        }
                        preLoadReward(context, momentId, cacheReward.getAdId());

                        if (!isShowed) {
                            // Reached only when close arrives without an open, for example after a
                            // show failure.
                            AdReportManager.reportShowFail(cacheReward.getAdReqTimeMap(), AdReportManager.getRewardProductId(cacheReward.getAdId()), momentId, cacheReward.getUniqueId(), "未知原因", 1);
                        }
                        //展示结束，销毁广告
                        new Handler(Looper.getMainLooper()).postDelayed(cacheReward.getRewardAd()::destroy, 1000);
                    }

                    // The reward is forwarded as is; deciding what to grant is left to the caller.
                    @Override
                    public void onRewarded(Reward reward) {
                        Log.d(TAG, "onRewarded: ");
                        AppRecallManager.getInstance().setSkipRecall();
                        //将回调抛出
                        if (listener != null) {
                            listener.onRewarded(reward);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    // The ad exists but is not loaded yet, so showing is refused with -1.
                    listener.onRewardAdShowEnd();
                    listener.onRewardAdFailedToLoad(-1);
                }
            }
        } else {
            if (listener != null) {
                // No RewardAd is attached to the cached entry, so there is nothing to show.
                listener.onRewardAdShowEnd();
                listener.onRewardAdFailedToLoad(-1);
            }
        }

    }


    /**
     * True from the start of a fresh load until it ends, and from the start of a show until close,
     * a failed show or resetStatus. loadReward refuses all requests while this returns true.
     */
    public static boolean isAdDoing() {
        return hasAdShowed || hasAdShowing || isLoading;
    }
}
