/*
 * Holds the fields of an ad post-show event and writes them into a JSON object for reporting.
 * Callers chain setters on a Builder and then call build(), which hands the builder to the private
 * constructor; that constructor copies each value into a final field. addSpecificFields adds only
 * the fields that carry a value: strings when non-null, booleans when true, numbers when positive
 * and collections when non-empty. adInfo is parsed as JSON object text and is dropped if parsing
 * fails.
 */
package com.lantatro.sdk.reporter.model;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告展示事件数据
 */
public class AdPostShowEventData extends BaseAdEventData {
    private final String position;
    private final boolean installed;
    private final boolean download;
    private final String appName;
    private final long showIntervalTimes;
    private final String uniqueId;
    private final int showParallelNum;
    private final int clickType;
    private final Map<String, Object> adItem;
    private final boolean quickApp;
    private final String renderType;
    private final boolean isInstall;
    private final String clickBtnTxt;
    private final String packageName;
    private final List<String> txtList;
    private final String adInfo;

    /**
     * Being private, this constructor is reached only through Builder.build(). super(builder) lets
     * the base type take its common fields from the same builder before the fields of this type
     * are copied.
     */
    private AdPostShowEventData(Builder builder) {
        super(builder);
        this.position = builder.position;
        this.installed = builder.installed;
        this.download = builder.download;
        this.appName = builder.appName;
        this.showIntervalTimes = builder.showIntervalTimes;
        this.uniqueId = builder.uniqueId;
        this.showParallelNum = builder.showParallelNum;
        this.clickType = builder.clickType;
        // The map is stored by reference, so changes the caller makes to it after build() appear
        // in this event and in any later serialization.
        this.adItem = builder.adItem;
        this.quickApp = builder.quickApp;
        this.renderType = builder.renderType;
        this.isInstall = builder.isInstall;
        this.clickBtnTxt = builder.clickBtnTxt;
        this.packageName = builder.packageName;
        // The list is also kept by reference, not copied.
        this.txtList = builder.txtList;
        this.adInfo = builder.adInfo;
    }

    public String getPosition() {
        return position;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isDownload() {
        return download;
    }

    public String getAppName() {
        return appName;
    }

    public long getShowIntervalTimes() {
        return showIntervalTimes;
    }

    public int getShowParallelNum() {
        return showParallelNum;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    public int getClickType() {
        return clickType;
    }

    /**
     * Returns the stored map itself, so a caller can change what this event will serialize.
     */
    public Map<String, Object> getAdItem() {
        return adItem;
    }

    public boolean isQuickApp() {
        return quickApp;
    }

    public String getRenderType() {
        return renderType;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public String getClickBtnTxt() {
        return clickBtnTxt;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> gettxtList() {
        return txtList;
    }

    @Override
    public String getAdInfo() {
        return adInfo;
    }

    @Override
    protected void addSpecificFields(JSONObject json) throws JSONException {
        if (position != null) json.put("position", position);
        if (installed) json.put("installed", installed);
        if (download) json.put("download", download);
        if (appName != null) json.put("appName", appName);
        // Both zero and negative intervals are omitted; for example, 1500 is written as 1500,
        // while 0 or -5 produces no key.
        if (showIntervalTimes > 0) json.put("showIntervalTimes", showIntervalTimes);
        if (uniqueId != null) json.put("uniqueId", uniqueId);
        if (showParallelNum > 0) json.put("showParallelNum", showParallelNum);
        if (clickType > 0) json.put("clickType", clickType);
        if (adItem != null && !adItem.isEmpty()) {
            JSONObject adItemJson = new JSONObject();
            for (Map.Entry<String, Object> entry : adItem.entrySet()) {
                // Each value is passed to JSONObject.put as is, so a null map value produces no
                // key in the nested object.
                adItemJson.put(entry.getKey(), entry.getValue());
            }
            json.put("adItem", adItemJson);
        }
        if (quickApp) json.put("quickApp", quickApp);
        if (renderType != null) json.put("renderType", renderType);
        if (isInstall) json.put("isInstall", isInstall);
        if (clickBtnTxt != null) json.put("clickBtnTxt", clickBtnTxt);
        if (packageName != null) json.put("packageName", packageName);
        if (txtList != null && !txtList.isEmpty()) {
            JSONArray txtArray = new JSONArray();
            for (String txt : txtList) {
                txtArray.put(txt);
            }
            json.put("txtList", txtArray);
        }
        // TextUtils.isEmpty treats null and "" the same way, so neither one reaches the parser.
        if (!TextUtils.isEmpty(adInfo)) {
            try {
                // The text must parse as a JSON object. Array text such as "[1]" or malformed text
                // throws, and the catch leaves the key absent without any error.
                json.put("adInfo", new JSONObject(adInfo));
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * A new builder starts with every flag false, every number 0 and every reference null, so a
     * field that is never set is left out of the JSON.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The builder extends BaseBuilder with itself as the type argument, so inherited setters can
     * return this concrete type and chaining keeps working.
     */
    public static class Builder extends BaseBuilder<Builder> {
        private String position;
        private boolean installed = false;
        private boolean download = false;
        private String appName;
        private long showIntervalTimes;
        private String uniqueId;
        private int showParallelNum;
        private int clickType;
        private Map<String, Object> adItem;
        private boolean quickApp = false;
        private String renderType;
        private boolean isInstall = false;
        private String clickBtnTxt;
        private String packageName;
        private List<String> txtList;
        private String adInfo;

        public Builder position(String position) {
            this.position = position;
            return this;
        }

        public Builder installed(boolean installed) {
            this.installed = installed;
            return this;
        }

        public Builder download(boolean download) {
            this.download = download;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder showIntervalTimes(long showIntervalTimes) {
            this.showIntervalTimes = showIntervalTimes;
            return this;
        }

        /**
         * This override stores the id in this builder's own field, which the constructor then
         * copies into this event's uniqueId.
         */
        @Override
        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder showParallelNum(int showParallelNum) {
            this.showParallelNum = showParallelNum;
            return this;
        }

        public Builder clickType(int clickType) {
            this.clickType = clickType;
            return this;
        }

        public Builder adItem(Map<String, Object> adItem) {
            this.adItem = adItem;
            return this;
        }

        public Builder quickApp(boolean quickApp) {
            this.quickApp = quickApp;
            return this;
        }

        public Builder renderType(String renderType) {
            this.renderType = renderType;
            return this;
        }

        public Builder isInstall(boolean isInstall) {
            this.isInstall = isInstall;
            return this;
        }

        public Builder clickBtnTxt(String clickBtnTxt) {
            this.clickBtnTxt = clickBtnTxt;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        @Override
        public Builder txtList(List<String> txtList) {
            this.txtList = txtList;
            return this;
        }

        @Override
        public Builder adInfo(String adInfo) {
            this.adInfo = adInfo;
            return this;
        }

        @Override
        public AdPostShowEventData build() {
            return new AdPostShowEventData(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
