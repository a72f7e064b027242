/*
 * Holds one ad-push status change read from a JSON object: the ad type, an on/off status and a
 * change time, plus the source object for any other fields. Every value is read once in the
 * constructor, and the getters only return those stored values.
 */
package com.galvano.platform.message.model;

import org.json.JSONObject;

public class AdPushInfo {
    private final JSONObject mRaw;
    private final String mAdType;
    private final PushStatus mPushStatus;
    private final long mChangedTime;

    public AdPushInfo(JSONObject json) {
        mRaw = json;
        // A missing "changed_ad_type" yields an empty string instead of null.
        mAdType = json.optString("changed_ad_type");
        // Only the exact string "on" gives PUSH_ON. "ON", a missing key and any other value all
        // give PUSH_OFF.
        mPushStatus = json.optString("changed_ad_status").equals("on") ? PushStatus.PUSH_ON : PushStatus.PUSH_OFF ;
        // A missing or non-numeric "changed_date" gives 0.
        mChangedTime = json.optLong("changed_date");
    }

    public String getmAdType() {
        return mAdType;
    }

    public PushStatus getmPushStatus() {
        return mPushStatus;
    }

    public long getmChangedTime() {
        return mChangedTime;
    }

    public JSONObject getRaw() {
        return mRaw;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AdPushInfo {");
        builder.append("AdType = ").append(mAdType);
        builder.append("\nPushStatus = ").append(mPushStatus);
        builder.append("\nChangedTime = ").append(mChangedTime);
        builder.append("}");
        return builder.toString();
    }
}
