/*
 * Base of the ad event models: it holds the event name, productId and momentId, and toJson writes
 * these three before the subclass adds its own keys. Each subclass pairs with a builder that
 * extends BaseBuilder, whose self type T makes the chained setters return the concrete builder, so
 * subclass setters stay reachable after event or productId.
 */
package com.lantatro.sdk.reporter.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告事件数据的公共部分：事件名、产品 id 与时机 id
 */
public abstract class BaseAdEventData {
    private final String event;
    private final int productId;
    private final int momentId;

    /**
     * Copies the three shared values from the builder, so any left unset stay null or 0.
     */
    protected BaseAdEventData(BaseBuilder<?> builder) {
        this.event = builder.event;
        this.productId = builder.productId;
        this.momentId = builder.momentId;
    }

    public abstract String getUniqueId();

    public abstract String getAdInfo();

    /**
     * Writes the fields that only this kind of event has.
     */
    protected abstract void addSpecificFields(JSONObject json) throws JSONException;

    /**
     * The shared fields first, then the event's own.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event", event);
        json.put("productId", productId);
        json.put("momentId", momentId);
        // Subclass keys come after the shared ones and would overwrite any key with the same name.
        addSpecificFields(json);
        return json;
    }

    public abstract static class BaseBuilder<T extends BaseBuilder<T>> {
        private String event;
        private int productId;
        private int momentId;

        public T event(String event) {
            this.event = event;
            return self();
        }

        public T productId(int productId) {
            this.productId = productId;
            return self();
        }

        public T momentId(int momentId) {
            this.momentId = momentId;
            return self();
        }

        public abstract T uniqueId(String uniqueId);

        public abstract T txtList(List<String> txtList);

        public abstract T adInfo(String adInfo);

        public abstract BaseAdEventData build();

        protected abstract T self();
    }
}
