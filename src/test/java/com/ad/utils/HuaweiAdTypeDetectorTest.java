/*
 * Checks detectAdType on RewardAds that have really been loaded, in three cases: a promoted
 * package that is installed, a promoted package that is not installed, and an ad that promotes no
 * app. loadedAd sets what the next loaded ad promotes with promoteAppInNextAd, then loads it and
 * runs the main looper so the load finishes before detection.
 */
package com.ad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ad.sdk.ad.AdUtils;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HuaweiAdTypeDetectorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private RewardAd loadedAd(String appName, String packageName) {
        RewardAd.promoteAppInNextAd(appName, packageName);
        RewardAd ad = new RewardAd(context, "reward-detect");
        ad.loadAd(AdUtils.genAdParam("reward-detect"), new RewardAdLoadListener());
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    @Test
    public void detectsTheAppAnAdPromotesAndWhetherItIsInstalled() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        // Registers the package with Robolectric's package manager, so getPackageInfo finds it and
        // installed comes out true.
        shadowOf(context.getPackageManager()).installPackage(info);

        HuaweiAdTypeDetector.AdInfo installed =
                HuaweiAdTypeDetector.detectAdType(loadedAd("Game", "com.example.installed"), context);
        assertTrue(installed.isDownload());
        assertTrue(installed.isInstalled());
        // toJson is parsed back to check that the app fields survive the round trip.
        JSONObject json = new JSONObject(installed.toJson());
        assertEquals("Game", json.getString("appName"));
        assertEquals("com.example.installed", json.getString("packageName"));

        HuaweiAdTypeDetector.AdInfo missing =
                HuaweiAdTypeDetector.detectAdType(loadedAd("Other", "com.example.missing"), context);
        assertTrue(missing.isDownload());
        assertFalse(missing.isInstalled());

        // Without a package the ad counts as no download and installation is never looked up, so
        // both flags are false.
        HuaweiAdTypeDetector.AdInfo noApp = HuaweiAdTypeDetector.detectAdType(loadedAd(null, null), context);
        assertFalse(noApp.isDownload());
        assertFalse(noApp.isInstalled());
        assertNull(noApp.getPackageName());
    }
}
