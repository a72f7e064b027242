package com.galvano.platform.recommend.model;

import org.json.JSONObject;

/**
 * The user's purchasing power as the last recommendation answer gave it; null until one did.
 */
public class JoypleRecommendUserPurchasePower {
    private JSONObject mInfo;

    public void setInfo(JSONObject info) {
        mInfo = info;
    }

    public JSONObject getInfo() {
        return mInfo;
    }
}
