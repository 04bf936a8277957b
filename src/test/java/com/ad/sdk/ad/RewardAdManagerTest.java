/*
 * Robolectric tests that fix RewardAdManager's callback order, its cache of loaded ads and its
 * busy flag. Each test gets a fresh activity, resets the manager, turns ads on and configures one
 * advert with productId 7 under a new id, so no ad cached by an earlier test is reused. Recorder
 * logs each listener callback as a string, with codes appended, and keeps the last loaded
 * CacheReward. load starts a loadReward on moment 1, and idle runs the main looper so the SDK
 * callbacks fire.
 */
package com.ad.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ad.manager.AdvertConfigManager;
import com.ad.netapi.bean.AdvertListBean;
import com.ad.utils.AdConfigUtils;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardAdManagerTest {
    private static int nextId;
    private Activity activity;
    private String adId;

    /** Writes down each callback, in order. */
    static class Recorder extends RewardAdManager.RewardAdListener {
        final List<String> events = new ArrayList<>();
        RewardAdManager.CacheReward loaded;

        @Override public void onRewardedLoadEnd(RewardAdManager.CacheReward c, int code) { events.add("loadEnd:" + code); }
        @Override public void onRewardedLoaded(RewardAdManager.CacheReward c) { loaded = c; events.add("loaded"); }
        @Override public void onRewardAdFailedToLoad(int code) { events.add("failedToLoad:" + code); }
        @Override public void onRewardAdOpened() { events.add("opened"); }
        @Override public void onRewarded(Reward reward) { events.add("rewarded"); }
        @Override public void onRewardAdClosed() { events.add("closed"); }
        @Override public void onRewardAdFailedToShow(int code) { events.add("failedToShow:" + code); }
        @Override public void onRewardAdShowEnd() { events.add("showEnd"); }
    }

    static AdvertListBean advert(String id, int productId) {
        AdvertListBean bean = new AdvertListBean();
        bean.setAdvertId(id);
        bean.setProductId(productId);
        return bean;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardAdManager.resetStatus();
        AdConfigUtils.setStartAd(true);
        adId = "reward-" + (++nextId);
        AdvertConfigManager.getInstance().setRewardAds(Arrays.asList(advert(adId, 7)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Recorder load() {
        Recorder recorder = new Recorder();
        RewardAdManager.loadReward(activity, 1, recorder);
        return recorder;
    }

    @Test
    public void preloadedAdIsServedFromCacheAtOnceThenAFreshLoadIsNeeded() {
        // The preload fills the cache, so the first load calls back loadEnd:0 and loaded at once,
        // without idling; that ad is then used up, and a second load gets nothing until the looper
        // runs.
        RewardAdManager.preLoadReward(activity, 1, adId);
        idle();

        assertEquals(Arrays.asList("loadEnd:0", "loaded"), load().events);
        assertTrue(load().events.isEmpty());
    }

    @Test
    public void preloadOfAllConfiguredAdsFillsASlotForEach() {
        String other = adId + "-b";
        AdvertConfigManager.getInstance().setRewardAds(Arrays.asList(advert(adId, 7), advert(other, 8)));
        // Preloading every configured advert fills one slot per id; after the config is narrowed
        // to the second id, a load is still served that id's cached ad, which shows it was
        // preloaded too.
        RewardAdManager.preLoadReward(activity, 1);
        idle();

        assertEquals(adId, load().loaded.getAdId());
        AdvertConfigManager.getInstance().setRewardAds(Arrays.asList(advert(other, 8)));
        assertEquals(other, load().loaded.getAdId());
    }

    @Test
    public void freshLoadMarksAdDoingUntilItEnds() {
        Recorder recorder = load();
        // A fresh load sets the busy flag at once and calls back nothing until the looper runs.
        assertTrue(RewardAdManager.isAdDoing());
        assertTrue(recorder.events.isEmpty());

        idle();
        assertEquals(Arrays.asList("loadEnd:0", "loaded"), recorder.events);
        assertTrue(recorder.loaded.getRewardAd().isLoaded());
        assertFalse(RewardAdManager.isAdDoing());
    }

    @Test
    public void resetStatusClearsALoadThatNeverCalledBack() {
        load();
        assertTrue(RewardAdManager.isAdDoing());
        // resetStatus clears the busy flag even though the load never called back.
        RewardAdManager.resetStatus();
        assertFalse(RewardAdManager.isAdDoing());
    }

    @Test
    public void failedLoadPassesTheSdkCodeThenEndsTheShow() {
        RewardAd.failNextLoad(AdParam.ErrorCode.NO_AD);
        Recorder recorder = load();
        idle();
        // failedToLoad:3 carries NO_AD's code; loadEnd then reports -1, and showEnd closes the
        // sequence.
        assertEquals(Arrays.asList("failedToLoad:3", "loadEnd:-1", "showEnd"), recorder.events);
        assertFalse(RewardAdManager.isAdDoing());
    }

    @Test
    public void loadIsRefusedAtOnceWhenAdsAreOffNoneIsConfiguredOrOneIsLoading() {
        // A refused load calls back at once, loadEnd -1 before failedToLoad -1, in three cases:
        // ads switched off, no advert configured, or a second load while the first is still
        // running.
        List<String> refused = Arrays.asList("loadEnd:-1", "failedToLoad:-1");
        AdConfigUtils.setStartAd(false);
        assertEquals(refused, load().events);

        AdConfigUtils.setStartAd(true);
        AdvertConfigManager.getInstance().setRewardAds(new ArrayList<>());
        assertEquals(refused, load().events);

        AdvertConfigManager.getInstance().setRewardAds(Arrays.asList(advert(adId, 7)));
        load();
        assertEquals(refused, load().events);
    }

    @Test
    public void loadShowRewardShowsClosesRefillsTheCacheAndDestroysTheAd() {
        Recorder recorder = new Recorder();
        RewardAdManager.loadShowReward(activity, 1, recorder);
        idle();

        // The full load-and-show order; after it the busy flag is clear, but the shown ad stays
        // loaded until the looper has run one more second, and then it is destroyed.
        assertEquals(Arrays.asList("loadEnd:0", "loaded", "opened", "rewarded", "closed", "showEnd"),
                recorder.events);
        assertFalse(RewardAdManager.isAdDoing());
        RewardAd shown = recorder.loaded.getRewardAd();
        assertTrue(shown.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown.isLoaded());

        Recorder next = load();
        // The next load is served at once from the cache with a different ad, so the show refilled
        // the slot.
        assertEquals(Arrays.asList("loadEnd:0", "loaded"), next.events);
        assertNotSame(shown, next.loaded.getRewardAd());
    }

    @Test
    public void loadShowRewardPassesOnAFailedLoadsCode() {
        RewardAd.failNextLoad(AdParam.ErrorCode.NETWORK_ERROR);
        Recorder recorder = new Recorder();
        RewardAdManager.loadShowReward(activity, 1, recorder);
        idle();
        // NETWORK_ERROR, code 2, is passed on the same way as a NO_AD failure.
        assertEquals(Arrays.asList("failedToLoad:2", "loadEnd:-1", "showEnd"), recorder.events);
    }

    @Test
    public void showWhileLoadingIsBusyAndPutsTheAdBackInTheEmptySlot() {
        RewardAdManager.preLoadReward(activity, 1, adId);
        idle();
        RewardAdManager.CacheReward cached = load().loaded;
        Recorder fresh = load();

        Recorder recorder = new Recorder();
        RewardAdManager.showReward(activity, cached, 1, recorder);
        // While the fresh load runs, showing the cached ad fails at once with showEnd and code
        // -1000; once the fresh load has ended, the cached ad is found back in its slot.
        assertEquals(Arrays.asList("showEnd", "failedToLoad:-1000"), recorder.events);

        idle();
        assertEquals("loaded", fresh.events.get(1));
        assertSame(cached, load().loaded);
    }

    @Test
    public void adClosedBeforeItOpenedEndsTheShow() {
        // An ad that closes without ever opening still gives closed, then showEnd, and clears the
        // busy flag.
        RewardAd closesUnopened = new RewardAd(activity, adId) {
            @Override public boolean isLoaded() { return true; }
            @Override public void show(Activity a, RewardAdStatusListener l) { l.onRewardAdClosed(); }
        };
        Recorder recorder = new Recorder();
        RewardAdManager.showReward(activity,
                new RewardAdManager.CacheReward(adId, closesUnopened, "u"), 1, recorder);
        assertEquals(Arrays.asList("closed", "showEnd"), recorder.events);
        assertFalse(RewardAdManager.isAdDoing());
    }

    @Test
    public void showingAnAdTwiceFailsWithTheSdkCode() {
        Recorder loader = load();
        idle();
        RewardAdManager.showReward(activity, loader.loaded, 1, new Recorder());
        idle();

        Recorder again = new Recorder();
        RewardAdManager.showReward(activity, loader.loaded, 1, again);
        idle();
        // Showing an ad that was already shown gives the SDK's REUSED code, followed by showEnd.
        assertEquals(Arrays.asList("failedToShow:" + RewardAdStatusListener.ErrorCode.REUSED,
                "showEnd"), again.events);
        assertFalse(RewardAdManager.isAdDoing());
    }
}
