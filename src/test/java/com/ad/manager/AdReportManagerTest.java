/*
 * Robolectric tests that drive RewardAdManager against a local HTTP server and check the JSON
 * reports that AdReportManager posts. Each test starts ReportServer with port 0 and points the
 * report URL at the port read back from it. Every report it receives is added to a queue, and next
 * waits in that queue for a given event. setUp resets the ad state, turns ads on and configures
 * one reward advert with productId 42 under a fresh id. tearDown clears the URL before stopping
 * the server.
 */
package com.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ad.netapi.bean.AdvertListBean;
import com.ad.sdk.ad.RewardAdManager;
import com.ad.utils.AdConfigUtils;
import com.ad.utils.ErrorUtils;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AdReportManagerTest {
    private static int nextId;
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // reports::add puts each delivered report string into the queue that next reads.
        server = ReportServer.start(0, reports::add);
        AdReportManager.setReportUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/report");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardAdManager.resetStatus();
        AdConfigUtils.setStartAd(true);
        AdvertListBean advert = new AdvertListBean();
        // A new id a test, so that no ad cached by an earlier test is served.
        advert.setAdvertId("reward-report-" + (++nextId));
        advert.setProductId(42);
        AdvertConfigManager.getInstance().setRewardAds(Collections.singletonList(advert));
    }

    @After
    public void tearDown() {
        // With the URL cleared, reports made after this point return early in post instead of
        // going to a stopped server.
        AdReportManager.setReportUrl(null);
        server.stop(0);
    }

    /** The next report of this event, skipping others. */
    private JSONObject next(String event) throws Exception {
        while (true) {
            // A null from poll means no report arrived within 10 seconds, and it fails the test.
            String line = reports.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + event + " report arrived", line);
            JSONObject json = new JSONObject(line);
            // Reports of other events are read and thrown away, so the order of next calls
            // requires that order of arrival: a show arriving before pre_show would be skipped and
            // the wait for show would time out.
            if (event.equals(json.getString("event"))) {
                return json;
            }
        }
    }

    @Test
    public void loadAndShowReachTheServerLinkedByOneUniqueId() throws Exception {
        RewardAdManager.loadShowReward(activity, 9, new RewardAdManager.RewardAdListener());
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject request = next("request");
        JSONObject preShow = next("pre_show");
        JSONObject show = next("show");
        assertEquals(1, request.getInt("status"));
        String uniqueId = request.getString("uniqueId");
        // Longer than 36 characters, which is the length of a bare UUID string.
        assertTrue(uniqueId.length() > 36);
        for (JSONObject report : new JSONObject[]{request, preShow, show}) {
            assertEquals(42, report.getInt("productId"));
            assertEquals(9, report.getInt("momentId"));
            assertEquals(uniqueId, report.getString("uniqueId"));
        }
        // getJSONObject shows that adInfo arrives as a nested object, not as text; the test ad
        // promotes no app, so download is false.
        assertFalse(show.getJSONObject("adInfo").getBoolean("download"));
    }

    @Test
    public void failedLoadAndFailedShowAreReported() throws Exception {
        // The next load fails with NETWORK_ERROR, so its request report has status 0 and the error
        // text from ErrorUtils.
        RewardAd.failNextLoad(AdParam.ErrorCode.NETWORK_ERROR);
        RewardAdManager.loadReward(activity, 3, new RewardAdManager.RewardAdListener());
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject failed = next("request");
        assertEquals(0, failed.getInt("status"));
        assertEquals(ErrorUtils.getErrorDescription(AdParam.ErrorCode.NETWORK_ERROR),
                failed.getString("error"));

        RewardAdManager.CacheReward[] loaded = new RewardAdManager.CacheReward[1];
        RewardAdManager.loadReward(activity, 3, new RewardAdManager.RewardAdListener() {
            @Override
            public void onRewardedLoaded(RewardAdManager.CacheReward cacheReward) {
                loaded[0] = cacheReward;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The same CacheReward is shown twice; the second show is expected to fail with the SDK's
        // REUSED code and be reported as show_fail under errorCode, carrying the load's uniqueId.
        RewardAdManager.showReward(activity, loaded[0], 3, null);
        shadowOf(Looper.getMainLooper()).idle();
        RewardAdManager.showReward(activity, loaded[0], 3, null);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject showFail = next("show_fail");
        assertEquals(RewardAdStatusListener.ErrorCode.REUSED, showFail.getInt("errorCode"));
        assertEquals(loaded[0].getUniqueId(), showFail.getString("uniqueId"));
    }
}
