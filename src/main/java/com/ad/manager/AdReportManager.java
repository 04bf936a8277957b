/*
 * Builds ad reports for the request, pre_show, show and show_fail events as JSON objects and POSTs
 * each one to a URL that can be changed at runtime, on one background thread. Each public report
 * method wraps its fields in a Callable and hands it to post, which queues it. common supplies the
 * shared event, productId, momentId and uniqueId keys, while pre_show and show reports come from
 * AdPostShowEventData. setReportUrl must set a non-empty URL before anything is sent; until then
 * every report is dropped without its JSON being built.
 */
package com.ad.manager;

import android.text.TextUtils;
import android.util.Log;

import com.ad.netapi.bean.AdvertListBean;
import com.ad.utils.HuaweiAdTypeDetector;
import com.lantatro.sdk.reporter.model.AdPostShowEventData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends ad reports: each one is a JSON object POSTed on a background thread to the report URL.
 */
public class AdReportManager {
    private static final String TAG = "AdReportManager";
    /**
     * One worker thread sends the reports one at a time, in the order post queued them.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    //上报地址，未设置时不上报
    private static volatile String reportUrl;

    /**
     * A null or empty URL turns reporting off; reports already queued keep the URL they read when
     * queued.
     */
    public static void setReportUrl(String url) {
        reportUrl = url;
    }

    /**
     * The productId of the configured reward advert with this id, 0 when there is none.
     */
    public static int getRewardProductId(String adId) {
        // Scans the current config list, and the first advert whose id equals adId wins;
        // TextUtils.equals lets a null adId match an advert with no id.
        for (AdvertListBean ad : AdvertConfigManager.getInstance().getRewardAds()) {
            if (TextUtils.equals(ad.getAdvertId(), adId)) {
                return ad.getProductId();
            }
        }
        return 0;
    }

    public static void reportRequest(String uniqueId, String extra, int status, long loadTime,
                                     int productId, int momentId, String error, int adType) {
        // The JSON is built later, on the report thread; a null extra or error drops that key,
        // because JSONObject.put removes a key given null.
        post(() -> common("request", productId, momentId, uniqueId)
                .put("extra", extra)
                .put("status", status)
                .put("loadTime", loadTime)
                .put("error", error)
                .put("adType", adType));
    }

    public static void reportPreShow(long adReqTime, int productId, int momentId, String uniqueId,
                                     HuaweiAdTypeDetector.AdInfo adInfo) {
        reportShowEvent("pre_show", adReqTime, productId, momentId, uniqueId, adInfo);
    }

    public static void reportShow(long adReqTime, int productId, int momentId, String uniqueId,
                                  HuaweiAdTypeDetector.AdInfo adInfo) {
        reportShowEvent("show", adReqTime, productId, momentId, uniqueId, adInfo);
    }

    /**
     * An int cause goes out under errorCode, so code 2 gives {"errorCode":2}; the String overload
     * uses the key reason instead.
     */
    public static void reportShowFail(long adReqTime, int productId, int momentId, String uniqueId,
                                      int errorCode, int adType) {
        reportShowFail(adReqTime, productId, momentId, uniqueId, "errorCode", errorCode, adType);
    }

    public static void reportShowFail(long adReqTime, int productId, int momentId, String uniqueId,
                                      String reason, int adType) {
        reportShowFail(adReqTime, productId, momentId, uniqueId, "reason", reason, adType);
    }

    /**
     * A show failure carries either the SDK's error code or a text reason, under its own key.
     */
    private static void reportShowFail(long adReqTime, int productId, int momentId,
                                       String uniqueId, String causeKey, Object cause, int adType) {
        // The interval is measured now, on the caller's thread, not when the report is sent: a
        // request at 1000 ms that fails to show at 3500 ms gives 2500.
        long interval = System.currentTimeMillis() - adReqTime;
        post(() -> common("show_fail", productId, momentId, uniqueId)
                .put("showIntervalTimes", interval)
                .put(causeKey, cause)
                .put("adType", adType));
    }

    private static void reportShowEvent(String event, long adReqTime, int productId, int momentId,
                                        String uniqueId, HuaweiAdTypeDetector.AdInfo adInfo) {
        // The data object is built at once on the caller's thread, so adInfo must be non-null and
        // showIntervalTimes is fixed at call time.
        AdPostShowEventData data = AdPostShowEventData.builder()
                .event(event)
                .productId(productId)
                .momentId(momentId)
                .uniqueId(uniqueId)
                .showIntervalTimes(System.currentTimeMillis() - adReqTime)
                .appName(adInfo.getAppName())
                .packageName(adInfo.getPackageName())
                .download(adInfo.isDownload())
                .installed(adInfo.isInstalled())
                .adInfo(adInfo.toJson())
                .build();
        // data::toJson leaves serialization to the report thread.
        post(data::toJson);
    }

    /**
     * Shared head of request and show_fail reports; show events get the same keys through
     * AdPostShowEventData instead.
     */
    private static JSONObject common(String event, int productId, int momentId, String uniqueId)
            throws JSONException {
        return new JSONObject()
                .put("event", event)
                .put("productId", productId)
                .put("momentId", momentId)
                .put("uniqueId", uniqueId);
    }

    private static void post(Callable<JSONObject> report) {
        // Read once, so the check and the send use the same URL even if setReportUrl runs in
        // between; on an empty URL the Callable is never run.
        String url = reportUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                // Any failure while building the JSON, connecting, writing or reading the status
                // lands in the catch below, and the report is logged and lost with no retry.
                byte[] body = report.call().toString().getBytes(StandardCharsets.UTF_8);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The 5-second limits on connecting and on reading the reply cap how long one
                // stalled request can hold the single worker thread.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // getResponseCode waits for the server's reply; only codes from 200 to 299 pass
                // the check, so 204 / 100 = 2 passes and 302 / 100 = 3 is logged.
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code / 100 != 2) {
                    Log.w(TAG, "report refused: " + code);
                }
            } catch (Exception e) {
                Log.w(TAG, "report dropped: " + e);
            }
        });
    }
}
