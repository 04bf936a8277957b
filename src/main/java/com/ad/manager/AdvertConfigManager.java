package com.ad.manager;

import com.ad.netapi.bean.AdvertListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the reward adverts of the ad config that the app hands in.
 */
public class AdvertConfigManager {
    private static final AdvertConfigManager INSTANCE = new AdvertConfigManager();
    private volatile List<AdvertListBean> rewardAds = new ArrayList<>();

    private AdvertConfigManager() {
    }

    public static AdvertConfigManager getInstance() {
        return INSTANCE;
    }

    public void setRewardAds(List<AdvertListBean> rewardAds) {
        // The list is copied, so later edits to the caller's list are not seen. A null list
        // becomes an empty one, so getRewardAds never returns null.
        this.rewardAds = rewardAds == null ? new ArrayList<>() : new ArrayList<>(rewardAds);
    }

    public List<AdvertListBean> getRewardAds() {
        return rewardAds;
    }

    /**
     * The first reward advert, or an empty one when none is configured.
     */
    public AdvertListBean getRewardAd() {
        // The volatile field is read once so that isEmpty and get see the same list.
        List<AdvertListBean> ads = rewardAds;
        // The empty advert has a null id and productId 0.
        return ads.isEmpty() ? new AdvertListBean() : ads.get(0);
    }
}
