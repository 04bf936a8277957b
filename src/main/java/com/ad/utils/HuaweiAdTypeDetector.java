/*
 * Reads the app name and package name from a RewardAd's private fields by reflection. It packs
 * them into an AdInfo together with whether that package is installed on the device. detectAdType
 * is the entry point, and readField does each read, turning any failure into null, so a field it
 * cannot read makes the ad count as not promoting a download. AdInfo.toJson produces the text that
 * AdReportManager puts into show reports.
 */
package com.ad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.ads.reward.RewardAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Tells whether a loaded reward ad promotes an app download. The SDK has no getter for the ad's
 * content, so it is read from the ad's private fields.
 */
public class HuaweiAdTypeDetector {
    private static final String TAG = "HuaweiAdTypeDetector";

    public static class AdInfo {
        private final boolean download;
        private final String appName;
        private final String packageName;
        private final boolean installed;

        public AdInfo(boolean download, String appName, String packageName, boolean installed) {
            this.download = download;
            this.appName = appName;
            this.packageName = packageName;
            this.installed = installed;
        }

        public boolean isDownload() {
            return download;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public boolean isInstalled() {
            return installed;
        }

        /**
         * A JSONException is only logged, and the keys put so far are kept; a null appName or
         * packageName leaves that key out.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("download", download);
                json.put("appName", appName);
                json.put("packageName", packageName);
                json.put("installed", installed);
            } catch (JSONException e) {
                Log.w(TAG, "toJson: " + e);
            }
            return json.toString();
        }
    }

    public static AdInfo detectAdType(RewardAd rewardAd, Context context) {
        String appName = readField(rewardAd, "appName");
        String packageName = readField(rewardAd, "packageName");
        // Only a non-empty packageName marks a download ad; an appName alone gives download false.
        boolean download = !TextUtils.isEmpty(packageName);
        boolean installed = false;
        if (download) {
            try {
                // A package that is not installed makes getPackageInfo throw
                // NameNotFoundException, which leaves installed false.
                context.getPackageManager().getPackageInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return new AdInfo(download, appName, packageName, installed);
    }

    private static String readField(RewardAd rewardAd, String name) {
        try {
            // getDeclaredField sees only fields declared on RewardAd itself; setAccessible is what
            // lets a private field be read.
            Field field = RewardAd.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(rewardAd);
            return value == null ? null : value.toString();
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "detectAdType: no " + name + " " + e);
            return null;
        }
    }
}
