package com.galvano.platform.billing.model;

import org.json.JSONObject;

/**
 * One of the user's latest subscriptions as the bill server describes it.
 */
public class SubscriptionInfo {
    private final JSONObject mRawData;

    public SubscriptionInfo(JSONObject rawData) {
        mRawData = rawData;
    }

    public JSONObject getRawData() {
        return mRawData;
    }
}
